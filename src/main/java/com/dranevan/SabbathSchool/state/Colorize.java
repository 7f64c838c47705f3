/*
 * A page palette of base and derived colors, plus ways to tint drawables or bitmaps with it;
 * ColorizeBase supplies the derived shades and the tinting.
 */
package com.dranevan.SabbathSchool.state;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public interface Colorize {
	public int fore();
	public int lighterFore();
	public int darkerFore();
	public int back();
	public int text();
	public int link();
	public Drawable applyMask(Resources r, BitmapDrawable drawable);
	public Drawable shade(Drawable drawable);
	public Drawable shadeLight(Drawable drawable);
	public Drawable shadeDark(Drawable drawable);
}
