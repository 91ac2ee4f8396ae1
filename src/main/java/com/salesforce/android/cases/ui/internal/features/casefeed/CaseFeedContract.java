/*
 * Splits the case feed screen into a passive View and a Presenter. The presenter registers itself
 * through setPresenter and drives the screen only through these View methods.
 */
package com.salesforce.android.cases.ui.internal.features.casefeed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * What the case feed screen and its presenter ask of each other.
 */
public interface CaseFeedContract {

    interface View {
        void showFeed();

        void hideFeed();

        void hideInput();

        void disableSend();

        /**
         * The list mixes HorizontalRuleModel, SentMessageModel and ReceivedMessageModel objects,
         * which is why its element type is Object.
         */
        void setMessages(List<Object> messages);

        void addMessage(Object message);

        void hideRefreshing();

        void clearInput();

        void showProgress();

        void hideProgress();

        void showEmpty();

        void hideEmpty();

        void showInput();

        void hideKeyboard();

        /**
         * This may be null, and the presenter then formats no day and adds no day rules.
         */
        @Nullable
        Context getApplicationContext();

        void showErrorSnackbar();

        void enableSend();

        void setCaseId(String caseId);

        void setPresenter(@NonNull Presenter presenter);

        void setTitle(String title);

        void enableInput();
    }

    interface Presenter {
        void refresh();

        void onNavigationClicked();

        void sendMessage(String message);

        void setCaseId(String caseId);
    }
}
