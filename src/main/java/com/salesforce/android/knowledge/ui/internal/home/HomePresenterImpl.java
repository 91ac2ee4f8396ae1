/*
 * Loads the configured data category group once a view attaches and shows the children of the
 * chosen root category, which may sit anywhere in the group's trees. The single handler's onResult
 * derives the title and the category list. onError or onComplete then calls update, which pushes
 * both to the view along with a content state. The builder needs a context before build, because
 * the constructor reads the category color from resources.
 */
package com.salesforce.android.knowledge.ui.internal.home;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.salesforce.android.knowledge.core.model.DataCategoryGroup;
import com.salesforce.android.knowledge.core.model.DataCategorySummary;
import com.salesforce.android.knowledge.core.model.DataCategoryTree;
import com.salesforce.android.knowledge.core.requests.DataCategoryGroupRequest;
import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.AbstractHandler;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;
import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;
import com.salesforce.android.knowledge.ui.internal.models.Models;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the configured category group and shows the children of the root category.
 */
public class HomePresenterImpl implements HomePresenter {
    private final KnowledgeUIClientImpl client;
    private final String rootCategory;
    /**
     * One color shared by every listed category, read once at construction.
     */
    private final int categoryColor;
    @Nullable
    private HomeView view;
    private String title;
    private List<DataCategoryInfo> categories = Collections.emptyList();
    private final AbstractHandler<DataCategoryGroup> handler = new AbstractHandler<DataCategoryGroup>() {
        @Override
        protected Async<DataCategoryGroup> createRequest() {
            // Reads only from the cache while an attached view reports no connection; with no view
            // the network is used.
            return DataCategoryGroupRequest.forGroup(client.getConfiguration().getCategoryGroup())
                    .cacheOnly(view != null && !client.isConnected(view.getContext()))
                    .fetch(client.getClient());
        }

        @Override
        public void onResult(Async<?> async, @NonNull DataCategoryGroup group) {
            DataCategoryTree root = find(group.getCategories(), rootCategory);
            // If the root name is not found, the group's own label titles the screen and its
            // top-level categories are listed instead. Example: for a group holding tree A with
            // children B and C, root A shows B and C under A's label, while root Z shows A under
            // the group label.
            title = root != null ? root.getSummary().getLabel() : group.getLabel();
            List<DataCategorySummary> children = new ArrayList<>();
            for (DataCategoryTree child : root != null ? root.getChildren() : group.getCategories()) {
                children.add(child.getSummary());
            }
            categories = Models.toInfoList(children, Models.solidColorSelector(categoryColor), client.getImageProvider());
        }

        @Override
        public void onError(Async<?> async, @NonNull Throwable error) {
            update();
        }

        @Override
        public void onComplete(Async<?> async) {
            update();
        }
    };

    HomePresenterImpl(Builder builder) {
        client = builder.client;
        rootCategory = builder.rootCategory;
        categoryColor = ContextCompat.getColor(builder.context, R.color.kb_ui_category);
    }

    public static Builder builder(KnowledgeUIClientImpl client, String rootCategory) {
        return new Builder(client, rootCategory);
    }

    /**
     * Searches depth-first, parent before children, and returns the first tree whose summary name
     * equals name, or null. A null name never matches, since String.equals(null) is false.
     */
    @Nullable
    static DataCategoryTree find(Iterable<? extends DataCategoryTree> trees, String name) {
        for (DataCategoryTree tree : trees) {
            if (tree.getSummary().getName().equals(name)) {
                return tree;
            }
            DataCategoryTree found = find(tree.getChildren(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void update() {
        if (view == null) {
            return;
        }
        // The title is known only after a result, so an earlier update leaves the toolbar title
        // untouched.
        if (title != null) {
            view.setTitle(title);
        }
        view.setCategories(categories);
        // Loading while the request runs, the list once any category exists, otherwise error if
        // the request failed and empty if it succeeded with none.
        if (handler.isRunning()) {
            view.setContentState(0);
        } else if (!categories.isEmpty()) {
            view.setContentState(1);
        } else {
            view.setContentState(handler.isFailed() ? 2 : 3);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        handler.cancel();
    }

    @Override
    public void attach(@NonNull HomeView view) {
        this.view = view;
        // Starting only when neither complete nor running lets a re-attached view reuse the loaded
        // group or the request in flight.
        if (!handler.isComplete() && !handler.isRunning()) {
            handler.start();
        }
        update();
    }

    @Override
    public void detach(@NonNull HomeView view) {
        // A detach from a view that has already been replaced is ignored.
        if (this.view == view) {
            this.view = null;
        }
    }

    @Override
    public void onCategoryClicked(DataCategoryInfo category) {
        client.getNavigator().showCategoryDetail(category);
    }

    @Override
    public void onSearchClicked() {
        client.getNavigator().showSearch();
    }

    @Override
    public void onCloseClicked() {
        client.getNavigator().close();
    }

    /**
     * Builds a home presenter.
     */
    public static class Builder {
        final KnowledgeUIClientImpl client;
        final String rootCategory;
        Context context;

        Builder(KnowledgeUIClientImpl client, String rootCategory) {
            this.client = client;
            this.rootCategory = rootCategory;
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public HomePresenter build() {
            return new HomePresenterImpl(this);
        }
    }
}
