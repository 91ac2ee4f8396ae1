/*
 * Lifecycle contract for presenters: create and destroy hooks, plus attaching or detaching a typed
 * view.
 */
package com.salesforce.android.knowledge.ui.internal.presenter;

import androidx.annotation.NonNull;

public interface Presenter<T> {
    void onCreate();

    void onDestroy();

    void attach(@NonNull T view);

    void detach(@NonNull T view);
}
