/*
 * Maps the game's drawing calls, given in logical units, onto an Android Canvas. Each draw calls
 * begin(), which saves the canvas and applies pixelScale and the current translation. It then sets
 * up the shared Paint from the stored colour and blend state in preparePaint, draws, and restores
 * the canvas. setCanvas must be given the frame's canvas first, or every draw returns without
 * drawing. Text is either drawn directly by drawString or rendered once into a white bitmap Sprite
 * cached in textImages. Source rectangles are given in a Sprite's own size, and setSource scales
 * them to the bitmap.
 */
package jp.akunososhiki_globalClass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the game in logical units on the Canvas given by setCanvas; colour, blend mode, flip and
 * translation stay set until changed, as on GL. The fade is kept as state only.
 */
public class Graphics {
	public int fadeStep;
	public int fadeFrames;
	/** With TOP (16) drawString's y is the top of the text, else its baseline. */
	public int anchor = TOP;
	public int fontSize = 16;
	/**
	 * Slots filled from 0 upward by textImageIndex. Once all 128 are used, filling starts again at
	 * 0 and overwrites the older images.
	 */
	public Sprite[] textImages = new Sprite[128];

	private static final int TOP = 16;
	private static final PorterDuffXfermode ADD = new PorterDuffXfermode(PorterDuff.Mode.ADD);

	/**
	 * Null until setCanvas is called; while it is null, begin() refuses every draw.
	 */
	private Canvas canvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect source = new Rect();
	private final RectF destination = new RectF();
	private final Matrix matrix = new Matrix();
	private int red = 255;
	private int green = 255;
	private int blue = 255;
	private int alpha = 255;
	private int clearColor = Color.BLACK;
	private int blendMode;
	private int flip;
	private float translateX;
	private float translateY;
	/**
	 * The colour of the cached tintFilter, so preparePaint builds a new filter only when the tint
	 * colour changes.
	 */
	private int tint = Color.WHITE;
	private PorterDuffColorFilter tintFilter;
	/**
	 * Keyed by font name, with the null key for the default font, which HashMap allows.
	 */
	private final Map<String, Float> textOffsets = new HashMap<String, Float>();
	/**
	 * Maps the key "fontSize\nfont\ntext" to a slot in textImages.
	 */
	private final Map<String, Integer> textIndexes = new HashMap<String, Integer>();
	private int textCount;

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	void clear() {
		if (this.canvas != null) {
			// SRC replaces every pixel, alpha included, instead of blending over the previous
			// frame.
			this.canvas.drawColor(this.clearColor, PorterDuff.Mode.SRC);
		}
	}

	/** Each 0 to 255; images are tinted by the colour. */
	public void setColor(float r, float g, float b, float a) {
		// clamp truncates and then bounds each value, so 300.7 gives 255, -3 gives 0 and 12.9
		// gives 12.
		this.red = clamp(r);
		this.green = clamp(g);
		this.blue = clamp(b);
		this.alpha = clamp(a);
	}

	public void setClearColor(float r, float g, float b, float a) {
		this.clearColor = Color.argb(clamp(a), clamp(r), clamp(g), clamp(b));
	}

	/** 0 normal, 1 additive, 5 normal with the colour premultiplied by its alpha. */
	public void setBlendMode(int mode) {
		this.blendMode = mode;
	}

	/** 0 none, 1 vertical, 2 horizontal, 5 both. */
	public void setFlip(int flip) {
		this.flip = flip;
	}

	public void translate(float x, float y) {
		this.translateX = x;
		this.translateY = y;
	}

	public void drawImage(Sprite sprite, float dx, float dy, float dw, float dh, float sx, float sy, float sw, float sh) {
		if (sprite == null || !begin()) {
			return;
		}
		// Flip 2 and 5 mirror horizontally, and 1 and 5 mirror vertically; any other value draws
		// unflipped.
		boolean mirrorX = this.flip == 2 || this.flip == 5;
		boolean mirrorY = this.flip == 1 || this.flip == 5;
		if (mirrorX || mirrorY) {
			// Mirrors about the centre of the destination so the image stays in place. The restore
			// below undoes it, together with begin's scale.
			this.canvas.scale(mirrorX ? -1.0F : 1.0F, mirrorY ? -1.0F : 1.0F, dx + dw / 2.0F, dy + dh / 2.0F);
		}
		setSource(sprite, sx, sy, sw, sh);
		this.destination.set(dx, dy, dx + dw, dy + dh);
		preparePaint(true);
		this.canvas.drawBitmap(sprite.bitmap, this.source, this.destination, this.paint);
		this.canvas.restore();
	}

	/** xy: the corners top-left, bottom-left, bottom-right, top-right. */
	public void drawQuad(Sprite sprite, float[] xy, float sx, float sy, float sw, float sh) {
		if (sprite == null || !begin()) {
			return;
		}
		// The source corners are listed in the same order as xy. setPolyToPoly then maps the
		// bitmap's own pixel rectangle onto the four given points, perspective included.
		setSource(sprite, sx, sy, sw, sh);
		float[] corners = { this.source.left, this.source.top, this.source.left, this.source.bottom,
				this.source.right, this.source.bottom, this.source.right, this.source.top };
		this.matrix.setPolyToPoly(corners, 0, xy, 0, 4);
		this.canvas.concat(this.matrix);
		// Destination equals source, so drawBitmap itself does not scale; all placement and
		// warping come from the matrix.
		this.destination.set(this.source);
		preparePaint(true);
		this.canvas.drawBitmap(sprite.bitmap, this.source, this.destination, this.paint);
		this.canvas.restore();
	}

	public void fillRect(float x, float y, float w, float h) {
		if (!begin()) {
			return;
		}
		preparePaint(false);
		this.canvas.drawRect(x, y, x + w, y + h, this.paint);
		this.canvas.restore();
	}

	public void drawString(String text, float x, float y) {
		if (!begin()) {
			return;
		}
		preparePaint(false);
		this.paint.setTypeface(null);
		this.paint.setTextSize(this.fontSize);
		// Uses the offset set for the null key, that is, the default font.
		float baseline = y + offsetOf(null);
		if ((this.anchor & TOP) != 0) {
			// Ascent is negative, so subtracting it moves the baseline down. For example, an
			// ascent of -14.8 puts the baseline at y + 14.8.
			baseline -= this.paint.getFontMetrics().ascent;
		}
		this.canvas.drawText(text, x, baseline, this.paint);
		this.canvas.restore();
	}

	public float textWidth(String text, String font) {
		setTextPaint(font, this.fontSize);
		return this.textPaint.measureText(text);
	}

	/** Renders the text in white once and returns its index in textImages. */
	public int textImageIndex(String text, String font) {
		// fontSize is part of the key, so the same text at another size gets its own image.
		String key = this.fontSize + "\n" + font + "\n" + text;
		Integer index = this.textIndexes.get(key);
		if (index != null) {
			return index;
		}
		// Once every slot is used, the whole index map is dropped and slots are reused from 0. An
		// index returned earlier may then show other text.
		if (this.textCount == this.textImages.length) {
			this.textIndexes.clear();
			this.textCount = 0;
		}
		// Renders at pixel size so the text is sharp, while the Sprite records the logical size.
		// With pixelScale 2 and a logical width of 40, the bitmap is about 80 pixels wide and
		// setSource's kx becomes 2.
		float scale = GameConfig.pixelScale;
		float logicalWidth = textWidth(text, font);
		setTextPaint(font, this.fontSize * scale);
		Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
		int width = Math.max(1, (int) Math.ceil(this.textPaint.measureText(text)));
		int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Drawing at -ascent puts the top of the text at row 0; the font's offset is scaled to
		// pixels like the text.
		new Canvas(bitmap).drawText(text, 0.0F, -metrics.ascent + offsetOf(font) * scale, this.textPaint);
		int slot = this.textCount++;
		this.textImages[slot] = new Sprite(bitmap, Math.max(1, Math.round(logicalWidth)),
				Math.max(1, Math.round(height / scale)));
		this.textIndexes.put(key, slot);
		return slot;
	}

	/** Vertical offset of text in the font (null: the default font). */
	public void setOffset(String font, float offset) {
		this.textOffsets.put(font, offset);
	}

	public void startFade(int frames) {
		this.fadeFrames = frames;
	}

	/** Nothing to do: bitmaps drawn on a Canvas are not lost. */
	public void reloadTextures() {
	}

	/** Nothing to do on a Canvas. */
	public void setRegion(Sprite sprite, float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1) {
	}

	/** False when there is no canvas. */
	private boolean begin() {
		if (this.canvas == null) {
			return false;
		}
		this.canvas.save();
		// Scale comes before translate, so the translation is in logical units. A point (x, y)
		// lands at pixel ((x + translateX - left) * pixelScale, (y + translateY - top) *
		// pixelScale).
		this.canvas.scale(GameConfig.pixelScale, GameConfig.pixelScale);
		this.canvas.translate(this.translateX - GameConfig.left, this.translateY - GameConfig.top);
		return true;
	}

	private void setSource(Sprite sprite, float sx, float sy, float sw, float sh) {
		// Bitmap pixels per sprite unit, which is 1 for Sprite(bitmap). With a bitmap 256 wide and
		// a sprite width of 128, kx is 2, so sx 10 and sw 20 give source left 20 and right 60.
		float kx = sprite.bitmap.getWidth() / (float) sprite.getWidth();
		float ky = sprite.bitmap.getHeight() / (float) sprite.getHeight();
		this.source.set(Math.round(sx * kx), Math.round(sy * ky), Math.round((sx + sw) * kx),
				Math.round((sy + sh) * ky));
	}

	private void preparePaint(boolean image) {
		int r = this.red;
		int g = this.green;
		int b = this.blue;
		// Mode 5 divides the colour by alpha and caps it at 255: red 128 with alpha 128 gives 255,
		// and red 200 with alpha 100 gives 510, capped to 255. Alpha 0 skips the division.
		if (this.blendMode == 5 && this.alpha > 0) {
			r = Math.min(255, r * 255 / this.alpha);
			g = Math.min(255, g * 255 / this.alpha);
			b = Math.min(255, b * 255 / this.alpha);
		}
		// Only mode 1 gets ADD; every other mode draws with the default blending.
		this.paint.setXfermode(this.blendMode == 1 ? ADD : null);
		this.paint.setStyle(Paint.Style.FILL);
		// Images are tinted by a MULTIPLY filter while the paint colour stays white, so only the
		// tint and alpha change them. A white tint needs no filter.
		if (image) {
			int color = Color.rgb(r, g, b);
			if (color == Color.WHITE) {
				this.paint.setColorFilter(null);
			} else {
				if (this.tintFilter == null || this.tint != color) {
					this.tint = color;
					this.tintFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
				}
				this.paint.setColorFilter(this.tintFilter);
			}
			this.paint.setColor(Color.WHITE);
			this.paint.setAlpha(this.alpha);
		} else {
			this.paint.setColorFilter(null);
			// Shapes and text carry the colour and alpha directly in the paint colour.
			this.paint.setColor(Color.argb(this.alpha, r, g, b));
		}
	}

	private void setTextPaint(String font, float size) {
		this.textPaint.setTypeface(font == null ? null : Typeface.create(font, Typeface.NORMAL));
		this.textPaint.setTextSize(size);
		this.textPaint.setColor(Color.WHITE);
	}

	private float offsetOf(String font) {
		Float offset = this.textOffsets.get(font);
		return offset == null ? 0.0F : offset;
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, (int) value));
	}
}
