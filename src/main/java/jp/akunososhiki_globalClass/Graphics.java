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
 * Draws the game on the android.graphics.Canvas given by setCanvas, in logical units: logical
 * (x, y) lands on pixel ((x + translate x - GameConfig.left) * GameConfig.pixelScale, likewise for
 * y). The colour, blend mode, flip and translation are states that stay set until changed, as on
 * the GL context the game was written for. With no canvas set, draw calls do nothing.
 *
 * The GL texture work (reloadTextures, setRegion) has nothing to do on a Canvas, and the fade
 * (fadeStep, startFade) is kept as state only: nothing is drawn for it.
 */
public class Graphics {
	/** Frames of a fade step. State only. */
	public int fadeStep;
	/** Frames of the fade last started by startFade. State only. */
	public int fadeFrames;
	/** Anchor of drawString, J2ME style: with TOP (16) y is the top of the text, else its baseline. */
	public int anchor = 16;
	/** Text size, in logical units, of the next drawString, textWidth and textImageIndex. */
	public int fontSize = 16;
	/** Rendered text, indexed by textImageIndex. */
	public Sprite[] textImages = new Sprite[128];

	private static final int TOP = 16;
	private static final PorterDuffXfermode ADD = new PorterDuffXfermode(PorterDuff.Mode.ADD);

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
	private int tint = Color.WHITE;
	private PorterDuffColorFilter tintFilter;
	/** Vertical offset of text per font family name (null is the default font). */
	private final Map<String, Float> textOffsets = new HashMap<>();
	private final Map<String, Integer> textIndexes = new HashMap<>();
	private int textCount;

	/** The canvas of the frame about to be drawn. */
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	/** Fills the whole canvas with the clear colour (GameConfig.gl.glClear). */
	void clear() {
		if (this.canvas != null) {
			this.canvas.drawColor(this.clearColor, PorterDuff.Mode.SRC);
		}
	}

	/** Colour and alpha of later draws, each 0 to 255. Images are tinted by the colour. */
	public void setColor(float r, float g, float b, float a) {
		this.red = clamp(r);
		this.green = clamp(g);
		this.blue = clamp(b);
		this.alpha = clamp(a);
	}

	/** Colour used by GameConfig.gl.glClear, each 0 to 255. */
	public void setClearColor(float r, float g, float b, float a) {
		this.clearColor = Color.argb(clamp(a), clamp(r), clamp(g), clamp(b));
	}

	/**
	 * 0 normal, 1 additive, 5 normal with the colour given premultiplied by its alpha (so
	 * setColor(255 f, 255 f, 255 f, 255 f) fades white).
	 */
	public void setBlendMode(int mode) {
		this.blendMode = mode;
	}

	/** Mirroring of later drawImage calls: 0 none, 1 vertical, 2 horizontal, 5 both. */
	public void setFlip(int flip) {
		this.flip = flip;
	}

	/** Sets the offset added to later draws; translate(0, 0) removes it. */
	public void translate(float x, float y) {
		this.translateX = x;
		this.translateY = y;
	}

	/** Draws the source rectangle of the sprite into the destination rectangle. */
	public void drawImage(Sprite sprite, float dx, float dy, float dw, float dh, float sx, float sy, float sw, float sh) {
		if (sprite == null || !begin()) {
			return;
		}
		boolean mirrorX = this.flip == 2 || this.flip == 5;
		boolean mirrorY = this.flip == 1 || this.flip == 5;
		if (mirrorX || mirrorY) {
			this.canvas.scale(mirrorX ? -1.0F : 1.0F, mirrorY ? -1.0F : 1.0F, dx + dw / 2.0F, dy + dh / 2.0F);
		}
		setSource(sprite, sx, sy, sw, sh);
		this.destination.set(dx, dy, dx + dw, dy + dh);
		preparePaint(true);
		this.canvas.drawBitmap(sprite.bitmap, this.source, this.destination, this.paint);
		this.canvas.restore();
	}

	/**
	 * Draws the source rectangle of the sprite onto four corners, xy = {x, y} of top-left,
	 * bottom-left, bottom-right, top-right.
	 */
	public void drawQuad(Sprite sprite, float[] xy, float sx, float sy, float sw, float sh) {
		if (sprite == null || !begin()) {
			return;
		}
		setSource(sprite, sx, sy, sw, sh);
		float[] corners = { this.source.left, this.source.top, this.source.left, this.source.bottom,
				this.source.right, this.source.bottom, this.source.right, this.source.top };
		this.matrix.setPolyToPoly(corners, 0, xy, 0, 4);
		this.canvas.concat(this.matrix);
		this.destination.set(this.source);
		preparePaint(true);
		this.canvas.drawBitmap(sprite.bitmap, this.source, this.destination, this.paint);
		this.canvas.restore();
	}

	/** A solid rectangle in the current colour. */
	public void fillRect(float x, float y, float w, float h) {
		if (!begin()) {
			return;
		}
		preparePaint(false);
		this.canvas.drawRect(x, y, x + w, y + h, this.paint);
		this.canvas.restore();
	}

	/** Draws text at fontSize in the current colour, placed by anchor. */
	public void drawString(String text, float x, float y) {
		if (!begin()) {
			return;
		}
		preparePaint(false);
		this.paint.setTypeface(null);
		this.paint.setTextSize(this.fontSize);
		float baseline = y + offsetOf(null);
		if ((this.anchor & TOP) != 0) {
			baseline -= this.paint.getFontMetrics().ascent;
		}
		this.canvas.drawText(text, x, baseline, this.paint);
		this.canvas.restore();
	}

	/** Width, in logical units, of the text at fontSize; font is a family name or null. */
	public float textWidth(String text, String font) {
		setTextPaint(font, this.fontSize);
		return this.textPaint.measureText(text);
	}

	/**
	 * Renders the text in white at fontSize (once for each text, size and font) and returns its
	 * index in textImages; the image is measured in logical units and tinted when drawn.
	 */
	public int textImageIndex(String text, String font) {
		String key = this.fontSize + "\n" + font + "\n" + text;
		Integer index = this.textIndexes.get(key);
		if (index != null) {
			return index;
		}
		if (this.textCount == this.textImages.length) {
			// The cache is full: start over, reusing the slots.
			this.textIndexes.clear();
			this.textCount = 0;
		}
		float scale = GameConfig.pixelScale;
		float logicalWidth = textWidth(text, font);
		setTextPaint(font, this.fontSize * scale);
		Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
		int width = Math.max(1, (int) Math.ceil(this.textPaint.measureText(text)));
		int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(text, 0.0F, -metrics.ascent + offsetOf(font) * scale, this.textPaint);
		int slot = this.textCount++;
		this.textImages[slot] = new Sprite(bitmap, Math.max(1, Math.round(logicalWidth)),
				Math.max(1, Math.round(height / scale)));
		this.textIndexes.put(key, slot);
		return slot;
	}

	/** Vertical offset, in logical units, of text in the given font (null: the default font). */
	public void setOffset(String font, float offset) {
		this.textOffsets.put(font, offset);
	}

	/** Starts a fade over the given number of frames. State only. */
	public void startFade(int frames) {
		this.fadeFrames = frames;
	}

	/**
	 * Re-uploads the textures after the GL surface was lost. Bitmaps drawn on a Canvas are not
	 * lost, so nothing is to be done.
	 */
	public void reloadTextures() {
	}

	/**
	 * Sets up the GL texture region of a sprite. A Canvas draws source rectangles straight from the
	 * bitmap, so nothing is to be done.
	 */
	public void setRegion(Sprite sprite, float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1) {
	}

	/** Saves the canvas and maps logical units onto it; false when there is no canvas. */
	private boolean begin() {
		if (this.canvas == null) {
			return false;
		}
		this.canvas.save();
		this.canvas.scale(GameConfig.pixelScale, GameConfig.pixelScale);
		this.canvas.translate(this.translateX - GameConfig.left, this.translateY - GameConfig.top);
		return true;
	}

	/** The source rectangle in bitmap pixels. */
	private void setSource(Sprite sprite, float sx, float sy, float sw, float sh) {
		float kx = sprite.bitmap.getWidth() / (float) sprite.getWidth();
		float ky = sprite.bitmap.getHeight() / (float) sprite.getHeight();
		this.source.set(Math.round(sx * kx), Math.round(sy * ky), Math.round((sx + sw) * kx),
				Math.round((sy + sh) * ky));
	}

	private void preparePaint(boolean image) {
		int r = this.red;
		int g = this.green;
		int b = this.blue;
		if (this.blendMode == 5 && this.alpha > 0) {
			r = Math.min(255, r * 255 / this.alpha);
			g = Math.min(255, g * 255 / this.alpha);
			b = Math.min(255, b * 255 / this.alpha);
		}
		this.paint.setXfermode(this.blendMode == 1 ? ADD : null);
		this.paint.setStyle(Paint.Style.FILL);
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
