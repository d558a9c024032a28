/*
 * Holds four fixed integer margins for a rectangle's top, left, bottom and right sides, with a
 * shortcut for all zeros.
 */
package com.dorvovik.ui;

public class Insets {
	private int insetTop;
	private int insetLeft;
	private int insetBottom;
	private int insetRight;

	public static Insets zeroInsets() {
		return new Insets();
	}

	public Insets() {
		this(0, 0, 0, 0);
	}
	
	/**
	 * The arguments go in the order top, left, bottom, right, not clockwise from the top.
	 */
	public Insets(int insetTop, int insetLeft, int insetBottom, int insetRight) {
		this.insetTop = insetTop;
		this.insetLeft = insetLeft;
		this.insetBottom = insetBottom;
		this.insetRight = insetRight;
	}
	
	public int top() { return insetTop; }
	public int left() { return insetLeft; }
	public int bottom() { return insetBottom; }
	public int right() { return insetRight; }
}
