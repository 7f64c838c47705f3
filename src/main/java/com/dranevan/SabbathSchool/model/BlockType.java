/*
 * Maps each kind of lesson block to the view that renders it. PARA builds a TextView from the
 * block's text, its lead length and its references. THOUGHT and INSIDE_STORY wrap that paragraph,
 * plus the block's children, in a boxed vertical layout. DONATION rewrites its own block into a
 * single donation link and renders it through PARA. INPUT, TITLE and HEADER keep the default,
 * which returns null.
 */
package com.dranevan.SabbathSchool.model;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevan.SabbathSchool.DonationHelper;
import com.dranevan.SabbathSchool.newui.Paragraph;
import com.dranevan.SabbathSchool.state.State;

/**
 * Factory for a new view instance to display this block of text in the current state
 */
public enum BlockType {
    PARA {
        @Override
        public View newViewInstance(Context context, Block b, State state) {
            final TextView tv = Paragraph.newInstance(context, state);

            SpannableStringBuilder s = new SpannableStringBuilder(b.text);
            // The first lead characters are bolded and darkened. For example, a lead of 5 on "Read
            // John 3." marks "Read ". A lead longer than the text makes setSpan throw
            // IndexOutOfBoundsException.
            if (b.lead > 0) {
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, b.lead, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                s.setSpan(new ForegroundColorSpan(state.colors.darkerFore()), 0, b.lead, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Each reference's start and end index into b.text, and its spans are laid over the
            // lead styling.
            for (Reference ref : b.references) {
                ref.setSpans(s, state);
            }
            tv.setText(s);
            tv.setTextColor(state.colors.text());
            state.viewOptions.setFontSize(tv);
            return tv;
        }
    },
    THOUGHT {
        @Override
        public View newViewInstance(Context context, Block b, State state) {
            return this.createBlockedView(context, b, state);
        }
    },
    INSIDE_STORY {
        @Override
        public View newViewInstance(Context context, Block b, State state) {
            LinearLayout view = this.createBlockedView(context, b, state);
            // Child 0 is always the block's own paragraph, because createBlockedView adds it
            // first.
            state.viewOptions.setLargeFontSize((TextView) view.getChildAt(0));
            return view;
        }
    },
    INPUT,
    TITLE,
    HEADER,
    DONATION {
        @Override
        public View newViewInstance(Context context, Block b, State state) {
            // This overwrites the block itself. Clearing the references first means each render
            // leaves exactly one reference, which covers the whole message from 0 to its length.
            b.text = DonationHelper.GetDonationMessage(context);
            b.references.clear();
            b.references.add(new DonationReference(0, b.text.length()));
            return PARA.newViewInstance(context, b, state);
        }
    };

    protected LinearLayout createBlockedView(Context context, Block b, State state) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(lp);
        // makeBox sizes its insets and stroke from the display density, so the box scales with the
        // screen.
        root.setBackgroundDrawable(makeBox(context, state));

        // The block's own text is shown first and its children follow. Children whose type returns
        // null, such as INPUT, TITLE or HEADER, are skipped.
        View view = PARA.newViewInstance(context, b, state);
        root.addView(view);

        for (Block child : b.children) {
            view = child.newViewInstance(context, state);
            if (view != null) {
                root.addView(view);
            }
        }
        return root;
    }

    protected static Drawable makeBox(Context context, State state) {
        int padding = 3;
        int width = 2;
        // The int cast truncates the density, so 1.5 becomes 1 and anything below 1 becomes 0. At
        // a density of 2, the fill is inset 6px and the outline stroke is 4px wide.
        int density = (int) context.getResources().getDisplayMetrics().density;
        ShapeDrawable fill = new ShapeDrawable(new RectShape());
        fill.getPaint().setStyle(Paint.Style.FILL);
        fill.getPaint().setColor(state.colors.lighterFore());
        ShapeDrawable outline = new ShapeDrawable(new RectShape());
        outline.getPaint().setStyle(Paint.Style.STROKE);
        outline.getPaint().setColor(state.colors.fore());
        outline.getPaint().setStrokeWidth(density * width);
        outline.setPadding(density * padding, density * padding, density * padding, density * padding);
        Drawable[] layers = new Drawable[2];
        // The fill is inset by the padding so the outline frames it. The outline's padding becomes
        // the content padding of the layered background.
        layers[0] = new InsetDrawable(fill, density * padding, density * padding, density * padding, density * padding);
        layers[1] = outline;
        return new LayerDrawable(layers);
    }

    /**
     * The default for INPUT, TITLE and HEADER. Callers must accept null.
     */
    public View newViewInstance(Context context, Block b, State state) {
        return null;
    }
}
