/*
 * Builds a night palette from the tone color's strongest channel, which gets an offset of 15. back
 * is near black and fore is mid grey with that tint. The shade overrides swap, so lighterFore is
 * the dark variant.
 */
package com.dranevan.SabbathSchool.state;

import android.graphics.Color;

public class NightColors extends ColorizeBase implements Colorize {
	private int offsetRed;
	private int offsetGreen;
	private int offsetBlue;

	public NightColors(int toneColor) {
		int r = Color.red(toneColor);
        int g = Color.green(toneColor);
        int b = Color.blue(toneColor);
		offsetRed = 0;
		offsetGreen = 0;
		offsetBlue = 0;
		// Red wins only if it is strictly largest, and blue only if it beats green, so a grey such
		// as 0x777777 picks green.
		if (r > b && r > g) {
			offsetRed = 15;
		} else if (b > g) {
			offsetBlue = 15;
		} else {
			offsetGreen = 15;
		}
	}

	@Override
	public int fore() {
		return Color.rgb(offsetRed+128, offsetGreen+128, offsetBlue+128);
	}

	@Override
	public int lighterFore() {
		return super.darkerFore();
	}

	@Override
	public int darkerFore() {
		return super.lighterFore();
	}

	@Override
	public int text() {
		return fore();
	}

	@Override
	public int back() {
		return Color.rgb(offsetRed, offsetGreen, offsetBlue);
	}

	@Override
	public int link() {
		return Color.rgb(0, 0, 128);
	}
}
