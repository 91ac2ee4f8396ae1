/*
 * Splits the case list screen into a passive View, which only shows and hides things, and a
 * Presenter, which reacts to the user's actions and calls back into the View with the outcome. The
 * View receives its Presenter through setPresenter.
 */
package com.salesforce.android.cases.ui.internal.features.caselist;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.ui.internal.features.caselist.viewmodel.CaseListItemViewModel;
import com.salesforce.android.cases.ui.internal.features.caselist.viewmodel.CaseListViewModel;

/**
 * What the case list screen and its presenter ask of each other.
 */
public interface CaseListContract {

    /**
     * Calls made by the presenter. isEmpty lets it choose between a full-screen error and a
     * snackbar, and updateCaseAt takes the row's index in the presenter's own list.
     */
    interface View {
        void hideAddButton();

        boolean isEmpty();

        void showEmptyState();

        void showOfflineSnackbar();

        void showAddButton();

        void showErrorSnackbar();

        void hideContent();

        void showDismissSnackbar(CaseListItemViewModel caseModel);

        void showRefreshing();

        void removeCase(CaseListItemViewModel caseModel);

        void showProgress();

        void hideProgress();

        @Nullable
        Context getContext();

        void showRetrySnackbar();

        void showError();

        void hideRefreshing();

        void updateCase(CaseListItemViewModel caseModel);

        void showCases(CaseListViewModel model);

        void setPresenter(@NonNull Presenter presenter);

        void setTitle(String title);

        void updateCaseAt(CaseListItemViewModel caseModel, int index);

        void showContent();
    }

    /**
     * Calls made by the view in answer to the user; each may change the presenter's list and call
     * back into the view.
     */
    interface Presenter {
        void refresh();

        void undoDismiss(CaseListItemViewModel caseModel);

        void openCase(CaseListItemViewModel caseModel);

        void dismissCase(CaseListItemViewModel caseModel);

        void addCase();

        void onOfflineSnackbarAction();

        void onRetrySnackbarAction();

        void navigateUp();
    }
}
