package com.dorvovik;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

/**
 * A nine-patch drawn by NinePatchBitmapFactory rather than loaded from a resource; its type tells
 * the styling code that a view already carries one of the engine's own border backgrounds.
 */
public class ReactorNinePatchDrawable extends NinePatchDrawable {

	public ReactorNinePatchDrawable(Resources res, Bitmap bitmap, byte[] chunk, Rect padding) {
		super(res, bitmap, chunk, padding, null);
	}
}
