/*
 * Stand-in for the AdMob ads plugin (com.drabevan.admob), whose source and ad SDK are not in the
 * tree or served. Ads are not rebuilt: the app registers this plugin and it shows no ads.
 */
package com.drabevan.admob;

import com.dorvovik.plugin.Re4ctorPlugin;

public class AdMobPlugin extends Re4ctorPlugin {
}
