/*
 * Stand-in for the Google Analytics plugin (com.evbevia.reactor.googleanalyticslib), whose source
 * and analytics SDK are not in the tree or served. Analytics are not rebuilt: the app registers
 * this plugin and it reports nothing.
 */
package com.evbevia.reactor.googleanalyticslib;

import com.dorvovik.plugin.Re4ctorPlugin;

public class GoogleAnalyticsLibPlugin extends Re4ctorPlugin {
}
