/*
 * Stand-in for com.shamanland:fab, which no registry here serves: a round ImageButton in its own
 * colour, with only the members this app calls.
 */
package com.shamanland.fab;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private int color = 0xff888888;
    private int size = SIZE_NORMAL;

    public FloatingActionButton(Context context) {
        super(context);
        initBackground();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Draws the button as a circle of its colour, 56dp across, or 40dp when mini.
     */
    @SuppressWarnings("deprecation")
    public void initBackground() {
        int diameter = (int) ((size == SIZE_MINI ? 40 : 56) * getResources().getDisplayMetrics().density);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        circle.setIntrinsicWidth(diameter);
        circle.setIntrinsicHeight(diameter);
        setBackgroundDrawable(circle);
        setMinimumWidth(diameter);
        setMinimumHeight(diameter);
    }
}
