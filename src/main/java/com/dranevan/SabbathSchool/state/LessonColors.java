/*
 * Builds a day palette from only the hue of a tone color. fore is full saturation at half value,
 * text is the same hue near black, back is a near-white at a shifted hue, and link is a fixed
 * blue.
 */
package com.dranevan.SabbathSchool.state;

import android.graphics.Color;

public class LessonColors extends ColorizeBase implements Colorize {

	private final float hue;

	private int bake(float s, float v) {
		return bake(hue, s, v);
	}

	private int bake(float hue, float s, float v) {
		return Color.HSVToColor(new float[] { hue, s, v });
	}

	public LessonColors(int toneColor) {
		float[] hsv = new float[3];
		Color.colorToHSV(toneColor, hsv);
		hue = hsv[0];
	}

	@Override
	public int fore() {
		return bake(1f, 0.5f);
	}

	@Override
	public int text() {
		return bake(1f, 0.1f);
	}

	@Override
	public int back() {
		// Shifts the hue by 202.5 degrees, wrapped into 0..360. Hue 200 gives 402.5, which
		// becomes 42.5. Saturation 0.006 keeps it almost white.
		return bake((float) ((hue + 202.5) % 360f), 0.006f, 1f);
	}

	@Override
	public int link() {
		return bake(240f, 1.0f, 0.5f);
	}
}
