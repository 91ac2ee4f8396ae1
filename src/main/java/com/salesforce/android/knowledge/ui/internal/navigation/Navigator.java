/*
 * Drives screen navigation for the knowledge UI on top of a NavigationStack. Each show method asks
 * the client's presenter factory for a presenter and pushes it with its scene, after which
 * listeners learn the previous and new scene. goBack pops, emits a back analytics event, notifies
 * listeners and shuts the client down once the stack is empty. createViewState pairs a view binder
 * for the top presenter with that entry's state bundle. The listener set is copied and frozen at
 * construction, so listeners added to the builder afterwards are not seen.
 */
package com.salesforce.android.knowledge.ui.internal.navigation;

import android.content.Context;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.model.ArticleSummary;
import com.salesforce.android.knowledge.ui.KnowledgeScene;
import com.salesforce.android.knowledge.ui.KnowledgeUIAnalyticsEmit;
import com.salesforce.android.knowledge.ui.internal.ViewBinder;
import com.salesforce.android.knowledge.ui.internal.articledetail.ArticleDetailPresenter;
import com.salesforce.android.knowledge.ui.internal.articlelist.ArticleListPresenter;
import com.salesforce.android.knowledge.ui.internal.categorydetail.CategoryDetailPresenter;
import com.salesforce.android.knowledge.ui.internal.client.KnowledgeUIClientImpl;
import com.salesforce.android.knowledge.ui.internal.home.HomePresenter;
import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;
import com.salesforce.android.knowledge.ui.internal.presenter.Presenter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Responsibilities:
 * 1) Keeps track of the stack of items
 * 2) Notifies listeners when scenes are pushed or popped
 * 3) Provides a way to save and restore state
 */
public class Navigator {
    private final KnowledgeUIClientImpl client;
    private final NavigationStack stack;
    private final ViewBinderFactory binderFactory;
    private final Set<Listener> listeners;

    Navigator(Builder builder) {
        this.client = builder.client;
        this.stack = builder.stack;
        this.binderFactory = builder.binderFactory;
        this.listeners = Collections.unmodifiableSet(new HashSet<>(builder.listeners));
    }

    public static Builder builder(final KnowledgeUIClientImpl client) {
        return new Builder(client);
    }

    private void push(KnowledgeScene scene, Presenter<?> presenter) {
        // Keep a reference to the current scene prior to the push
        KnowledgeScene oldScene = stack.isEmpty() ? KnowledgeScene.SCENE_NONE : stack.peek().getScene();
        stack.push(new NavigationStack.Entry(scene, presenter));
        notifyScenePushed(oldScene, scene);
    }

    private void notifyScenePopped(KnowledgeScene lastScene, KnowledgeScene currentScene) {
        KnowledgeUIAnalyticsEmit.emitNavigatedBack(lastScene, currentScene);
        for (Listener listener : listeners) {
            listener.onScenePopped(lastScene, currentScene);
        }
    }

    private void notifyScenePushed(KnowledgeScene lastScene, KnowledgeScene currentScene) {
        for (Listener listener : listeners) {
            listener.onScenePushed(lastScene, currentScene);
        }
    }

    public void clear() {
        // Pops one by one so each presenter's onDestroy runs. No listeners are notified and the
        // client is not shut down.
        while (!stack.isEmpty()) {
            stack.pop();
        }
    }

    public KnowledgeScene getCurrentScene() {
        return stack.getCurrentScene();
    }

    @Nullable
    public ViewState createViewState(final Context context) {
        final NavigationStack.Entry entry = stack.peek();
        if (entry == null) {
            return null;
        }
        // A new binder is built on each call for the current top presenter, while the state bundle
        // is the one kept in the entry.
        final ViewBinder viewBinder = binderFactory.createBinder(context, entry.getPresenter());
        return new ViewState(viewBinder, entry.getState());
    }

    public void showHomeIfEmpty(Context context, String rootCategory) {
        if (stack.isEmpty()) {
            showHome(context, rootCategory);
        }
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void showArticleDetail(final ArticleSummary article) {
        final ArticleDetailPresenter presenter = client.getPresenterFactory().createArticleDetailPresenter(article);
        push(KnowledgeScene.SCENE_ARTICLE_DETAIL, presenter);
    }

    public void showArticleList(final DataCategoryInfo category) {
        final ArticleListPresenter presenter = client.getPresenterFactory().createArticleListPresenter(category);
        push(KnowledgeScene.SCENE_ARTICLE_LIST, presenter);
    }

    public void showCategoryDetail(final DataCategoryInfo category) {
        final CategoryDetailPresenter presenter = client.getPresenterFactory().createCategoryDetailPresenter(category);
        push(KnowledgeScene.SCENE_CATEGORY_DETAIL, presenter);
    }

    public void showHome(final Context context, final String rootCategory) {
        final HomePresenter presenter = client.getPresenterFactory().createHomePresenter(context, rootCategory);
        push(KnowledgeScene.SCENE_HOME, presenter);
    }

    public void showSearch() {
        // Drops an earlier search entry and destroys its presenter first, so a repeated search
        // replaces the old one instead of stacking another.
        stack.removeScene(KnowledgeScene.SCENE_SEARCH);
        push(KnowledgeScene.SCENE_SEARCH, client.getPresenterFactory().createSearchPresenter());
    }

    public void goBack() {
        if (!isEmpty()) {
            //noinspection ConstantConditions
            notifyScenePopped(stack.pop().getScene(), stack.getCurrentScene());
        }
        // Also runs when the stack was already empty, so back on an empty navigator shuts the
        // client down too.
        if (stack.peek() == null) {
            client.shutdown();
        }
    }

    /**
     * Closes the knowledge UI.
     */
    public void close() {
        client.shutdown();
    }

    /**
     * The bottom screen shows a close icon, the screens above it a back arrow.
     */
    public boolean shouldShowCloseIcon() {
        // Both an empty stack and a single-entry stack count as the bottom screen.
        return stack.size() <= 1;
    }

    public boolean isHomePrevious() {
        final NavigationStack.Entry previous = stack.peekPrevious();
        // True only when the entry directly below the top is the home scene, for example home
        // followed by an article list.
        return previous != null && previous.getScene() == KnowledgeScene.SCENE_HOME;
    }

    public static class Builder {
        final KnowledgeUIClientImpl client;
        /**
         * A set, so adding the same listener twice registers it only once.
         */
        final Set<Listener> listeners = new HashSet<>();

        NavigationStack stack;
        ViewBinderFactory binderFactory;

        public Builder(final KnowledgeUIClientImpl client) {
            this.client = client;
        }

        public Navigator build() {
            // A stack or binder factory already placed in the builder's fields is kept; otherwise
            // defaults are created here.
            if (stack == null) {
                stack = new NavigationStack();
            }
            if (binderFactory == null) {
                binderFactory = new ViewBinderFactory();
            }
            return new Navigator(this);
        }

        public Builder addListener(final Listener listener) {
            listeners.add(listener);
            return this;
        }
    }

    public interface Listener {
        void onScenePushed(KnowledgeScene lastScene, KnowledgeScene nextScene);
        /**
         * onScenePopped receives the popped scene first and the newly exposed scene second.
         */
        void onScenePopped(KnowledgeScene currentScene, KnowledgeScene nextScene);
    }
}
