/*
 * Reads display preferences once, at construction, into immutable fields: night mode, a primary
 * color chosen from it, and a zoom factor. It then uses them to size text and pick theme
 * resources. Nothing is reread later, so callers build a new instance to see changed preferences.
 */
package com.dranevan.SabbathSchool.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.TextView;

import com.dranevan.SabbathSchool.MyApplication;
import com.dranevan.SabbathSchool.R;

public class ViewOptions
{
    public final boolean nightMode;
    public final int primaryColor;
    public final float zoom;


    public ViewOptions(Context context)
    {
        this(context, MyApplication.getSharedPreferences(context));
    }

    public ViewOptions(Context context, SharedPreferences preferences)
    {

        nightMode = preferences.getBoolean("nightMode", false);

        if (nightMode) {
            //noinspection deprecation
            primaryColor = context.getResources().getColor(R.color.primary_material_dark);
        } else {
            //noinspection deprecation
            primaryColor = context.getResources().getColor(R.color.primary_material_light);
        }


        // Zoom falls back to the default font-size string resource when the preference is unset;
        // either string must parse as a float, or the constructor throws NumberFormatException.
        String defZoom = context.getResources().getString(R.string.default_fontSize_preference);
        zoom = Float.parseFloat(MyApplication.getSharedPreferences(context).getString("fontSize", defZoom));

    }

    public void setFontSize(TextView tv)
    {
        // Sizes are in density-independent units scaled by zoom; a zoom of 1.5 gives 30 here and
        // 45 for the large size.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20 * zoom);
    }

    public void setLargeFontSize(TextView tv)
    {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30 * zoom);
    }


    public int theme()
    {
        return (nightMode ? R.style.Theme_AppCompat_Light_Transparent : R.style.Theme_AppCompat_Dark_Transparent);
    }

    public int dialogTheme()
    {
        return (!nightMode ? R.style.Theme_AppCompat_Light_Transparent : R.style.Theme_AppCompat_Dark_Transparent);
    }
}
