/*
 * Connects the knowledge UI to the common Minimizer. minimize stores the article context and asks
 * the minimizer to minimize. The minimizer's callbacks then finish or relaunch the activity, build
 * the minimized view and report analytics. The stored context is read by onCreateMinimizedView and
 * onMaximize, so minimize must have run before those callbacks fire, and onMaximize clears it
 * afterwards. release destroys the minimizer.
 */
package com.salesforce.android.knowledge.ui.internal.minimize;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.ui.KnowledgeUIAnalyticsEmit;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;
import com.salesforce.android.service.common.ui.internal.minimize.MinimizeListener;
import com.salesforce.android.service.common.ui.internal.minimize.Minimizer;
import com.salesforce.android.service.common.utilities.spatial.Coordinate;

public class MinimizeControl implements MinimizeListener {
    private final KnowledgeUIClientImpl client;
    private final Minimizer minimizer;
    @Nullable
    private MinimizeContext context;

    public MinimizeControl(KnowledgeUIClientImpl client) {
        this.client = client;
        minimizer = new Minimizer.Builder()
                .listener(this)
                .activityTracker(client.getActivityTracker())
                .build();

    }

    public void release() {
        minimizer.destroy();
    }

    public boolean isMinimized() {
        return minimizer.isMinimized();
    }

    public void minimize(MinimizeContext context) {
        // A second call while already minimized is ignored, so the first stored context stays and
        // no second analytics event is sent.
        if (!isMinimized()) {
            this.context = context;
            KnowledgeUIAnalyticsEmit.emitArticleMinimized(context.getSnippet(), context.getTitle());
            minimizer.minimize();
        }
    }

    @Override
    public void onClose() {
        // Closing the minimized view shuts down the whole client rather than just hiding the view.
        client.shutdown();
    }

    @Override
    public void onMaximize(Context context) {
        KnowledgeUIAnalyticsEmit.emitArticleMaximized(this.context.getSnippet(), this.context.getTitle());
        client.launchActivity(context);
        minimizer.maximize();
        KnowledgeUIAnalyticsEmit.emitMaximized();
        // Cleared only after the maximize analytics event, which reads the snippet and title from
        // it.
        this.context = null;
    }

    @Override
    public void onMinimize() {
        client.finishActivity();
        KnowledgeUIAnalyticsEmit.emitMinimized();
    }

    @Override
    public void onMinimizedViewMoved(Coordinate coordinate) {
        KnowledgeUIAnalyticsEmit.emitMinimizedViewMoved();
    }

    @Override
    public void onCreateMinimizedView(ViewGroup container, Context context) {
        // Inflate the minimize view
        View view = LayoutInflater.from(context).inflate(R.layout.kb_ui_minimized, container);

        // Show the article image, hidden when there is none, and the article title
        ImageView articleImageView = view.findViewById(R.id.minimized_article_image);
        Drawable articleDrawable = this.context.getDrawable();
        articleImageView.setImageDrawable(articleDrawable);
        // GONE rather than INVISIBLE, so a missing image takes no layout space at all.
        articleImageView.setVisibility(articleDrawable == null ? View.GONE : View.VISIBLE);

        TextView textView = view.findViewById(R.id.minimized_article_title);
        textView.setText(this.context.getTitle());
    }
}
