/*
 * Derives lighter and darker variants of fore and tints drawables with fore or those variants, so
 * subclasses only have to supply the base colors. applyMask turns a grayscale bitmap into a mask
 * colored from back.
 */
package com.dranevan.SabbathSchool.state;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public abstract class ColorizeBase implements Colorize {
	@Override
	public int lighterFore() {
		// Keeps fore's hue, sets saturation to 0.1 and value to full, giving a pale tint.
		float[] hsv = new float[3];
		Color.colorToHSV(fore(), hsv);
		hsv[1] = 0.1f;
		hsv[2] = 1.0f;
		return Color.HSVToColor(hsv);
	}

	@Override
	public int darkerFore() {
		// Keeps hue and saturation and drops value to 0.3.
		float[] hsv = new float[3];
		Color.colorToHSV(fore(), hsv);
		hsv[2] = 0.3f;
		return Color.HSVToColor(hsv);
	}

	@Override
	public Drawable applyMask(Resources r, BitmapDrawable drawable) {
		Bitmap bm = drawable.getBitmap();
		return new BitmapDrawable(r, applyMask(bm, back(), true));
	}

	public Bitmap applyMask(Bitmap bm, int c, boolean transparent) {
		int h = bm.getHeight(), w = bm.getWidth();
		int[] pixels = new int[h*w];
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		float[] hsv = null;
		float s = 0, v = 0;
		if (!transparent) {
			hsv = new float[3];
			Color.colorToHSV(c, hsv);
			s = hsv[1];
			v = hsv[2];
		}
		for (int i = 0; i < pixels.length; ++i) {
			// A pixel with zero alpha counts as full strength 255; any other pixel uses its low
			// (blue) byte as its strength.
			int pixel = pixels[i], alp = (pixel & 0xff000000) == 0 ? 255 : (pixel & 0xff);
			if (transparent) {
				// Keeps c's RGB and sets alpha to 255 minus strength: strength 255 gives fully
				// transparent, strength 0 gives opaque c.
				pixels[i] = (c & 0x00ffffff) | ((255-alp) << 24);
			} else {
				// Blends c toward white by strength: strength 0 keeps c, and strength 255 gives
				// white (saturation 0, value 1).
				hsv[1] = s * (1 - (float)alp/255);
				hsv[2] = v * (1 - (float)alp/255) + (float)alp/255;
				pixels[i] = Color.HSVToColor(hsv);
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	@Override
	public Drawable shade(Drawable drawable) {
		return shade(drawable, fore());
	}

	@Override
	public Drawable shadeLight(Drawable drawable) {
		return shade(drawable, lighterFore());
	}

	@Override
	public Drawable shadeDark(Drawable drawable) {
		return shade(drawable, darkerFore());
	}

	public static Drawable shade(Drawable drawable, int color) {
		// mutate lets the filter change this drawable without affecting others that share its
		// constant state.
		drawable = drawable.mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}
}
