/*
 * Draws a full-width divider above each RecyclerView child. getItemOffsets reserves a top gap as
 * tall as the drawable, and onDraw paints the drawable into that gap for each attached child, so
 * both must use the same intrinsic height.
 */
package com.salesforce.android.knowledge.ui.internal.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int dividerLeft = 0;
        int dividerRight = parent.getWidth();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider's bottom sits at the child's top edge less its top margin; for example,
            // a top of 100, a margin of 8 and a height of 2 give bounds from 90 to 92.
            int dividerBottom = child.getTop() - params.topMargin;
            int dividerTop = dividerBottom - divider.getIntrinsicHeight();
            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }
    }
}
