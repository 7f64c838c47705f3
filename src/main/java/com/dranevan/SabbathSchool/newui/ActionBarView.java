/*
 * A collapsible header bar made of a toolbar over a lesson image. Its height is set through layout
 * params as heightSmall plus an offset that shrinks as content scrolls, and onMeasure forces that
 * exact height. setup must run before scrolling, since it fills the toolbar, decides whether an
 * image shows and sets the initial height. scrollBubble supplies spacer views for the scrolling
 * content so the first block starts below the expanded image.
 */
package com.dranevan.SabbathSchool.newui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dranevan.SabbathSchool.R;
import com.dranevan.SabbathSchool.model.LessonDocument;
import com.dranevan.SabbathSchool.state.State;

import java.util.ArrayList;
import java.util.List;

public class ActionBarView extends LinearLayout {
    /**
     * Current total height applied in setHeight and forced in onMeasure.
     */
    int height;
    int heightSmall;
    int heightOffsetLarge;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.image)
    ImageView image;
    private LessonDocument doc;
    private State state;
    private List<Bubble> bubbles = new ArrayList<Bubble>();
    private boolean imageIsSet;

    public ActionBarView(Context context) {
        super(context);
        init(null, 0);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        setOrientation(VERTICAL);

        if (!isInEditMode()) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_action_bar, this, true);
            ButterKnife.inject(this);

            TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
                    new int[]{R.attr.actionBarSize}
            );
            // The theme's action bar size in pixels, reading 0 if the theme lacks it.
            heightSmall = (int) styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();
            // Load attributes
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.ActionBarView, defStyle, 0);
            a.recycle();
        } else {
            // The layout editor gets a fixed 48dp instead.
            heightSmall = (int) (48 * getResources().getDisplayMetrics().density);
        }

        // Image area height, about twice the bar: with heightSmall 144, this gives 144 + 50*144/48
        // = 144 + 150 = 294.
        heightOffsetLarge = heightSmall + 50 * heightSmall / 48;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setup(LessonDocument doc, State state, boolean isfakeActionBar) {
        this.state = state;
        this.doc = doc;
        // The theme's fore color fills the bar while its back color draws the titles, the reverse
        // of the lesson content colors.
        setBackgroundColor(state.colors.fore());
        toolbar.setTitle(doc.title);
        toolbar.setSubtitle(doc.header);
        toolbar.setTitleTextColor(state.colors.back());
        toolbar.setSubtitleTextColor(state.colors.back());
        imageIsSet = false;
        if (doc.image != null) {
            try {
                image.setImageDrawable(state.colors.applyMask(getResources(), doc.image));
                imageIsSet = true;
            } catch (OutOfMemoryError e) { /* too bad */ }

            if (imageIsSet && isfakeActionBar) {
                // In a dialog, stretch the image across the full width
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                image.setLayoutParams(lp);
            }
        }
        // Starts fully expanded, as if the content were unscrolled.
        setOffset(0);
    }

    public void setOffset(int scrollY) {
        if (!imageIsSet) {
            setHeight(0);
        } else {
            // With heightOffsetLarge 294: scrollY 100 gives offset 194 and height heightSmall +
            // 194; from scrollY 294 on the offset is 0 and the image is hidden.
            int offset = Math.max(0, heightOffsetLarge - scrollY);
            if (offset > 0) {
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }
            setHeight(offset);
        }
    }

    private void setHeight(int offset) {
        int newHeight = heightSmall + offset;
        // Skipping unchanged heights avoids a layout pass on every scroll event; it relies on the
        // parent already having set layout params.
        if (height != newHeight) {

            ViewGroup.LayoutParams lp = getLayoutParams();
            height = newHeight;
            lp.height = newHeight;
            setLayoutParams(lp);
        }
    }

    /**
     * Each call adds a new spacer, and every spacer created is kept in the bubbles list.
     */
    public View scrollBubble() {
        Bubble bubble = new Bubble();
        bubbles.add(bubble);
        return bubble;
    }

    /**
     * Any failure, such as an activity that is not an ActionBarActivity, is swallowed and the
     * toolbar is then not installed as the action bar.
     */
    public void activate(FragmentActivity activity) {
        try {
            ((ActionBarActivity) activity).setSupportActionBar(toolbar);
        } catch (Throwable e) {
        }
    }

    private class Bubble extends View {

        public Bubble() {
            super(ActionBarView.this.getContext());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // setup sets imageIsSet, so it must run before this spacer is measured. Like the bar,
            // the spacer leaves out the image height when no image is shown.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(imageIsSet ? heightOffsetLarge : 0, MeasureSpec.EXACTLY));
        }
    }
}
