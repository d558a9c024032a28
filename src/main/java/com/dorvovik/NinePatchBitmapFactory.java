package com.dorvovik;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Draws stretchable rounded-rectangle backgrounds for buttons, text fields and boxes. Each is a
 * small bitmap whose corners stay as drawn while its middle row and column stretch, handed to
 * Android as a nine-patch. Sizes are in dp and scaled by the screen density.
 */
public class NinePatchBitmapFactory {
	/**
	 * Width of the border line, in dp.
	 */
	private static final int BORDER_WIDTH = 1;

	/**
	 * Colour of the shadow under a shadowed box: black at a quarter opacity.
	 */
	private static final int SHADOW_COLOR = 0x40000000;

	/**
	 * A white rounded rectangle with no border, meant to be tinted to the wanted colour.
	 */
	public static ReactorNinePatchDrawable createBackgroundNinePatch(Resources res, int cornerRadius) {
		return createNinePatch(res, Color.TRANSPARENT, Color.WHITE, cornerRadius, 0, 0, 0, 0, 0);
	}

	/**
	 * A rounded rectangle with a border line of borderColor filled with fillColor (0 leaves it
	 * transparent), drawn inset from the bitmap's edge; the inset also pads the content.
	 */
	public static ReactorNinePatchDrawable createBorderNinePatch(Resources res, int borderColor, int cornerRadius, int inset, int fillColor) {
		return createNinePatch(res, borderColor, fillColor, cornerRadius, inset, BORDER_WIDTH, 0, 0, 0);
	}

	/**
	 * A white box with a border of borderWidth and a shadow under it: the shadow is the box's shape
	 * moved right by shadowOffsetX and down by shadowOffsetY, and the bitmap is enlarged by
	 * shadowHeight plus extraStroke at the bottom and right so the shadow fits.
	 */
	public static ReactorNinePatchDrawable createShadowBorderNinePatch(Resources res, int borderColor, int cornerRadius, int inset, int borderWidth,
			int shadowHeight, int extraStroke, int shadowOffsetX, int shadowOffsetY) {
		return createNinePatch(res, borderColor, Color.WHITE, cornerRadius, inset, borderWidth, shadowHeight + extraStroke, shadowOffsetX, shadowOffsetY);
	}

	private static ReactorNinePatchDrawable createNinePatch(Resources res, int borderColor, int fillColor, int cornerRadius, int inset, int borderWidth,
			int shadowSpace, int shadowOffsetX, int shadowOffsetY) {
		float density = res.getDisplayMetrics().density;
		int radiusPx = Math.round(cornerRadius * density);
		int insetPx = Math.round(inset * density);
		int borderPx = Math.round(borderWidth * density);
		int shadowPx = Math.round(shadowSpace * density);

		// Each corner gets the inset, the radius and the border; one pixel between them stretches.
		int corner = insetPx + Math.max(radiusPx, borderPx);
		int size = corner * 2 + 1;
		Bitmap bitmap = Bitmap.createBitmap(size + shadowPx, size + shadowPx, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF box = new RectF(insetPx, insetPx, size - insetPx, size - insetPx);

		if (shadowPx > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(SHADOW_COLOR);
			RectF shadow = new RectF(box);
			shadow.offset(shadowOffsetX * density, shadowOffsetY * density);
			canvas.drawRoundRect(shadow, radiusPx, radiusPx, paint);
		}
		if (fillColor != Color.TRANSPARENT) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			canvas.drawRoundRect(box, radiusPx, radiusPx, paint);
		}
		if (borderPx > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderPx);
			paint.setColor(borderColor);
			RectF line = new RectF(box);
			line.inset(borderPx / 2f, borderPx / 2f);
			canvas.drawRoundRect(line, radiusPx, radiusPx, paint);
		}

		int padding = insetPx + borderPx;
		Rect paddingRect = new Rect(padding, padding, padding + shadowPx, padding + shadowPx);
		return new ReactorNinePatchDrawable(res, bitmap, createChunk(corner, corner + 1, paddingRect), paddingRect);
	}

	/**
	 * The serialized nine-patch chunk Android reads (the layout of Res_png_9patch): one stretched
	 * column and one stretched row from start to end, the padding, and a "no colour" hint for each
	 * of the nine regions. Integers are in the platform's byte order.
	 */
	private static byte[] createChunk(int start, int end, Rect padding) {
		int regions = 9;
		ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * 4 + 4 * regions).order(ByteOrder.nativeOrder());
		buffer.put((byte) 1);
		buffer.put((byte) 2);
		buffer.put((byte) 2);
		buffer.put((byte) regions);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(padding.left);
		buffer.putInt(padding.right);
		buffer.putInt(padding.top);
		buffer.putInt(padding.bottom);
		buffer.putInt(0);
		buffer.putInt(start);
		buffer.putInt(end);
		buffer.putInt(start);
		buffer.putInt(end);
		for (int i = 0; i < regions; i++) {
			buffer.putInt(1);
		}
		return buffer.array();
	}
}
