package jp.akunososhiki_globalClass;

import android.graphics.Bitmap;

/**
 * An image the game draws: a Bitmap and the size its source rectangles are given in. For a loaded
 * image both are the bitmap's pixels; a text image is rendered at device resolution and measured
 * in logical units.
 */
public class Sprite {
	public final Bitmap bitmap;
	private final int width;
	private final int height;

	public Sprite(Bitmap bitmap) {
		this(bitmap, bitmap.getWidth(), bitmap.getHeight());
	}

	public Sprite(Bitmap bitmap, int width, int height) {
		this.bitmap = bitmap;
		this.width = width;
		this.height = height;
	}

	/** Width in source-rectangle units. */
	public int getWidth() {
		return this.width;
	}

	/** Height in source-rectangle units. */
	public int getHeight() {
		return this.height;
	}
}
