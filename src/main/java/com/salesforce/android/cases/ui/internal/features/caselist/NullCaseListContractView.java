/*
 * Implements the case list contract with methods that do nothing, so a presenter holding this
 * object instead of a real view can call any contract method without effect. Only two methods
 * return values: isEmpty always reports true, and getContext returns null, so callers of
 * getContext must handle a missing context. setPresenter discards the presenter, so this object
 * never calls back into it.
 */
package com.salesforce.android.cases.ui.internal.features.caselist;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.android.cases.ui.internal.features.caselist.viewmodel.CaseListItemViewModel;
import com.salesforce.android.cases.ui.internal.features.caselist.viewmodel.CaseListViewModel;

class NullCaseListContractView implements CaseListContract.View {

    @Override
    public void hideAddButton() {

    }

    @Override
    public boolean isEmpty() {
        // Reports an empty list because no items are ever held.
        return true;
    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showOfflineSnackbar() {

    }

    @Override
    public void showAddButton() {

    }

    @Override
    public void showErrorSnackbar() {

    }

    @Override
    public void hideContent() {

    }

    @Override
    public void showDismissSnackbar(CaseListItemViewModel caseModel) {

    }

    @Override
    public void showRefreshing() {

    }

    @Override
    public void removeCase(CaseListItemViewModel caseModel) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Nullable
    @Override
    public Context getContext() {
        // No context exists here; a presenter that needs resources must check for null.
        return null;
    }

    @Override
    public void showRetrySnackbar() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void hideRefreshing() {

    }

    @Override
    public void updateCase(CaseListItemViewModel caseModel) {

    }

    @Override
    public void showCases(CaseListViewModel model) {

    }

    @Override
    public void setPresenter(@NonNull CaseListContract.Presenter presenter) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void updateCaseAt(CaseListItemViewModel caseModel, int index) {

    }

    @Override
    public void showContent() {

    }
}
