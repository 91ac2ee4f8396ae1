package com.salesforce.android.knowledge.ui.internal.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.util.AnimatedOnClickListener;

/**
 * A view to display an article summary in list
 */
public class ArticleItemView extends RelativeLayout {

    public ArticleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the displayed data for this view
     * Note: set the image to null to hide the image view
     *
     * @param summary The summary data to display
     * @param image   The image to display
     */
    public void bind(@NonNull final ArticleSummary summary, @Nullable Drawable image) {
        final TextView title = ViewUtil.findView(this, R.id.title);
        final TextView subtitle = ViewUtil.findView(this, R.id.description);
        ImageView thumbnail = ViewUtil.findView(this, R.id.thumbnail);

        if (title != null) {
            title.setText(summary.getTitle());
            // Once the title has been laid out, limit the subtitle to the lines the title leaves free.
            title.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (subtitle != null) {
                        // Three lines are shared: a 1-line title leaves 2 lines, and a 3-line
                        // title would leave 0, which is raised to 1.
                        int maxLines = 3 - title.getLineCount();
                        // Always leave at least one line available for subtitle.
                        maxLines = Math.max(1, maxLines);
                        subtitle.setMaxLines(maxLines);
                        subtitle.setText(summary.getSummary());
                    }
                    // One-shot: removed after the first layout, and each bind adds a fresh
                    // listener.
                    title.removeOnLayoutChangeListener(this);
                }
            });
        }

        if (subtitle != null) {
            // Set now so the summary shows before the title's first layout; the layout listener
            // sets it again after limiting the lines.
            subtitle.setText(summary.getSummary());
        }

        if (thumbnail != null) {
            // A null image makes the thumbnail GONE, so it takes no layout space.
            thumbnail.setVisibility(image == null ? View.GONE : View.VISIBLE);
            thumbnail.setImageDrawable(image);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Every listener, even null, is wrapped, so the item always flashes on click and always
        // has a non-null listener.
        super.setOnClickListener(AnimatedOnClickListener.create(getContext(), l));
    }
}
