/*
 * Pairs a Bitmap with the width and height in which callers give source rectangles.
 * Graphics.setSource divides the bitmap's size by these to turn them into pixels; the one-argument
 * constructor uses the bitmap's own size, so the ratio is 1.
 */
package jp.akunososhiki_globalClass;

import android.graphics.Bitmap;

/**
 * A Bitmap and the size its source rectangles are given in (a text image's is in logical units).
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

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}
}
