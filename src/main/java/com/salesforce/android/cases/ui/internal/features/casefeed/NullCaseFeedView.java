/*
 * A do-nothing version of the feed view contract: every method ignores its arguments and returns
 * without any effect, and getApplicationContext returns null. Callers can therefore keep invoking
 * the contract with no view attached and need no null checks.
 */
package com.salesforce.android.cases.ui.internal.features.casefeed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

class NullCaseFeedView implements CaseFeedContract.View {

    @Override
    public void showFeed() {

    }

    @Override
    public void hideFeed() {

    }

    @Override
    public void hideInput() {

    }

    @Override
    public void disableSend() {

    }

    @Override
    public void setMessages(List<Object> messages) {

    }

    @Override
    public void addMessage(Object messages) {

    }

    @Override
    public void hideRefreshing() {

    }

    @Override
    public void clearInput() {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void hideEmpty() {

    }

    @Override
    public void showInput() {

    }

    @Override
    public void hideKeyboard() {

    }

    @Nullable
    @Override
    public Context getApplicationContext() {
        // This is the only method that returns a value, so code that uses the returned context
        // must handle null here.
        return null;
    }

    @Override
    public void showErrorSnackbar() {

    }

    @Override
    public void enableSend() {

    }

    @Override
    public void setCaseId(String caseId) {

    }

    @Override
    public void setPresenter(@NonNull final CaseFeedContract.Presenter presenter) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void enableInput() {

    }
}
