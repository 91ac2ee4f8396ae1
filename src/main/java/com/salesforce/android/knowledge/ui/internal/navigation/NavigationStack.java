/*
 * Holds navigation entries, each pairing a scene with its presenter and a saved state bundle.
 * Pushing calls the presenter's onCreate, and popping or removing calls onDestroy, so the
 * presenter lifecycle follows the stack. The top of the stack is the head of the deque, so plain
 * iteration runs from the newest entry to the oldest.
 */
package com.salesforce.android.knowledge.ui.internal.navigation;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.ui.KnowledgeScene;
import com.salesforce.android.knowledge.ui.internal.presenter.Presenter;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

class NavigationStack extends LinkedBlockingDeque<NavigationStack.Entry> {
    KnowledgeScene getCurrentScene() {
        if (isEmpty()) {
            // An empty stack reports SCENE_NONE instead of null.
            return KnowledgeScene.SCENE_NONE;
        } else {
            return peek().getScene();
        }
    }

    /**
     * Returns the entry below the top of the stack, or null if there is none.
     */
    @Nullable
    Entry peekPrevious() {
        Iterator<Entry> entries = this.iterator();
        if (entries.hasNext()) {
            // Skips the top entry; the next element from the head is the one pushed just before
            // it.
            entries.next();
            if (entries.hasNext()) {
                return entries.next();
            }
        }

        return null;
    }


    @Override
    public Entry pop() {
        Entry entry = super.pop();
        entry.getPresenter().onDestroy();
        return entry;
    }

    @Override
    public void push(Entry entry) {
        super.push(entry);
        entry.getPresenter().onCreate();
    }

    void removeScene(KnowledgeScene scene) {
        // descendingIterator starts at the oldest entry, so only the bottom-most entry with that
        // scene is destroyed and removed, and at most one per call.
        Iterator<Entry> entries = this.descendingIterator();

        while (entries.hasNext()) {
            Entry entry = entries.next();
            if (entry.getScene() == scene) {
                entry.getPresenter().onDestroy();
                entries.remove();
                break;
            }
        }
    }

    static class Entry {
        private final KnowledgeScene scene;
        private final Bundle state = new Bundle();
        private final Presenter<?> presenter;


        Entry(KnowledgeScene scene, Presenter<?> presenter) {
            this.scene = scene;
            this.presenter = presenter;
        }

        Presenter<?> getPresenter() {
            return presenter;
        }

        @Nullable
        Bundle getState() {
            return state;
        }

        KnowledgeScene getScene() {
            return scene;
        }
    }
}
