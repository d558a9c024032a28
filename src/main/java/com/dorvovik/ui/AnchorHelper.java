package com.dorvovik.ui;

/**
 * Resolves MIDP anchor flags (as used by the title image anchors) into pixel positions.
 */
public class AnchorHelper {

	private static final int HCENTER = 1;
	private static final int RIGHT = 8;

	/**
	 * Left edge of an item of itemWidth placed in an area of areaWidth: centred for HCENTER,
	 * flush right for RIGHT, otherwise flush left. For example, HCENTER with 200 and 50 gives 75.
	 */
	public static int getPositionLeft(int anchor, int areaWidth, int itemWidth) {
		if ((anchor & HCENTER) != 0) {
			return (areaWidth - itemWidth) / 2;
		}
		if ((anchor & RIGHT) != 0) {
			return areaWidth - itemWidth;
		}
		return 0;
	}
}
