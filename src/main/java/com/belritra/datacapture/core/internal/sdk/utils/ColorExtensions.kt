/*
 * Turns an Int color into the string form used when colors are serialized to JSON.
 */
package com.belritra.datacapture.core.internal.sdk.utils

import com.belritra.datacapture.core.internal.sdk.extensions.toNativeColor
import com.belritra.datacapture.core.internal.sdk.json.NativeColorUtils

fun Int.toColorJsonValue(): String = NativeColorUtils.colorAsStringForSerialization(toNativeColor())
