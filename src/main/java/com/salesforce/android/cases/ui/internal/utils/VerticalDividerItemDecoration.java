/*
 * Draws a divider drawable between consecutive RecyclerView items. getItemOffsets reserves the
 * divider's intrinsic height above every item except the one at adapter position 0. onDraw paints
 * the divider into that gap, below each visible child except the last, inset horizontally by the
 * given offsets.
 */
package com.salesforce.android.cases.ui.internal.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int leftOffset;
    private int rightOffset;

    public VerticalDividerItemDecoration(Drawable divider, int leftOffset, int rightOffset) {
        this.divider = divider;
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stopping one short of the child count leaves no divider under the last visible child;
        // with no children nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts right after the child's bottom margin, so it fills the space
            // reserved above the next item.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left + leftOffset, top, right - rightOffset, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (parent.getChildAdapterPosition(view) == 0) {
            // Skip the first item
            return;
        }

        outRect.top = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVertical(c, parent);
    }
}
