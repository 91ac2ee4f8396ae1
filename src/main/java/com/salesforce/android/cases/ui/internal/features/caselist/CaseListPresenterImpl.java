/*
 * Loading takes two steps: the list view's id is looked up by name, then the cases under that id
 * are fetched, with the title fetched alongside. A local copy of the shown rows, items, is edited
 * first by dismiss, undo and open, and the server is told afterwards. Dismissed positions are
 * remembered per case id so an undo can put the row back. Adding a case waits for the create-case
 * layout and then its default values, creates the record and refreshes the list.
 */
package com.salesforce.android.cases.ui.internal.features.caselist;

import android.os.Handler;
import android.os.Looper;

import com.salesforce.android.cases.core.CaseClient;
import com.salesforce.android.cases.core.model.CaseField;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.CreateCaseRecord;
import com.salesforce.android.cases.core.model.CreateCaseRecordResult;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.CreateCaseRecordRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.cases.core.requests.ListViewRequest;
import com.salesforce.android.cases.core.requests.SetCaseHiddenRequest;
import com.salesforce.android.cases.core.requests.SetCaseLastReadDateRequest;
import com.salesforce.android.cases.ui.CasesActivity;
import com.salesforce.android.cases.ui.internal.features.caselist.viewmodel.CaseListItemViewModel;
import com.salesforce.android.cases.ui.internal.features.caselist.viewmodel.CaseListViewModel;
import com.salesforce.android.cases.ui.internal.utils.HandlerFactory;
import com.salesforce.android.service.common.fetchsave.exceptions.OfflineException;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the case list: the list view's id and label by its name, its cases without
 * the hidden ones, hiding with undo, marking an opened case read and adding a case from
 * the create-case layout and its default values. Results arrive on worker threads and
 * are shown on the main thread.
 */
public class CaseListPresenterImpl implements CaseListContract.Presenter {

    /**
     * Not final because detach replaces it.
     */
    private CaseListContract.View view;
    private final CaseClient client;
    private final CasesActivity host;
    private final String listViewName;
    private final String createCaseKey;
    /**
     * Every client callback posts through this main-looper handler, so view calls and changes to
     * items that come from results happen on the UI thread.
     */
    private final Handler handler = new HandlerFactory().createHandler(Looper.getMainLooper());
    /**
     * The rows the view shows, in the same order; updateCaseAt and indexOf rely on its indices
     * matching the view's.
     */
    private final List<CaseListItemViewModel> items = new ArrayList<>();
    /**
     * Case id to the index the case had in items when it was dismissed, kept until undoDismiss
     * takes it out.
     */
    private final Map<String, Integer> dismissedPositions = new HashMap<>();
    /**
     * Null until the first list view id arrives. refresh uses it to choose between looking the
     * list view up again and just reloading its cases.
     */
    private String filterId;

    /**
     * @param createCaseKey the quick action and record type of a new case
     */
    public CaseListPresenterImpl(CaseListContract.View view, CaseClient client, CasesActivity host,
                                 String listViewName, String createCaseKey) {
        this.view = view;
        this.client = client;
        this.host = host;
        this.listViewName = listViewName;
        this.createCaseKey = createCaseKey;
        // The view gets its presenter before any result can arrive, and the progress indicator
        // stays up until showRecords or showError hides it.
        view.setPresenter(this);
        view.showProgress();
        loadListView();
    }

    private void loadListView() {
        // Only once the id is known can the cases be asked for; a failure goes to the shared error
        // path.
        client.getListViewId(ListViewRequest.forListView(listViewName))
                .o(new Async.ResultHandler<String>() {
                    @Override
                    public void l(Async<?> sender, final String id) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onListViewId(id);
                            }
                        });
                    }
                })
                .g(errorHandler());
    }

    private void onListViewId(String id) {
        // An id equal to the one already in use starts no second load, so the title and cases are
        // fetched once per id.
        if (id.equals(filterId)) {
            return;
        }
        filterId = id;
        // The title has no error handler: on failure nothing here sets it.
        client.getListViewLabel(ListViewRequest.forListView(listViewName)).o(new Async.ResultHandler<String>() {
            @Override
            public void l(Async<?> sender, final String label) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setTitle(label);
                    }
                });
            }
        });
        loadCases();
    }

    private void loadCases() {
        // Reads the cases of the current filterId, so it must run only after onListViewId has set
        // it.
        client.getCaseList(CaseListRequest.forFilter(filterId))
                .o(new Async.ResultHandler<List<CaseListRecord>>() {
                    @Override
                    public void l(Async<?> sender, final List<CaseListRecord> records) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showRecords(records);
                            }
                        });
                    }
                })
                .g(errorHandler());
    }

    private void showRecords(List<CaseListRecord> records) {
        // Starts over from the fetched records. Records flagged hidden are left out, and each
        // row's unread flag comes from record.isSelected().
        items.clear();
        for (CaseListRecord record : records) {
            if (!record.isHidden()) {
                items.add(new CaseListItemViewModel(record.getId(), record.getSubject(),
                        record.getLastModifiedDate(), record.isSelected()));
            }
        }
        view.hideProgress();
        view.hideRefreshing();
        view.showContent();
        // The view gets a copy of the list, so later edits to items don't change the list it
        // holds.
        view.showCases(new CaseListViewModel(new ArrayList<>(items)));
        // An empty result still goes through showCases before the empty state is shown.
        if (items.isEmpty()) {
            view.showEmptyState();
        }
    }

    /**
     * Each request gets its own handler, and each one posts the error to the main thread for
     * showError.
     */
    private Async.ErrorHandler errorHandler() {
        return new Async.ErrorHandler() {
            @Override
            public void h(Async<?> sender, final Throwable error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showError(error);
                    }
                });
            }
        };
    }

    /**
     * Clears both loading indicators and brings back the add button, which addCase hides. An
     * offline error always gets the offline snackbar. Otherwise an empty view swaps its content
     * for the error screen plus a retry snackbar, while a view still showing cases keeps them and
     * shows the error snackbar.
     */
    private void showError(Throwable error) {
        view.hideProgress();
        view.hideRefreshing();
        view.showAddButton();
        if (error instanceof OfflineException) {
            view.showOfflineSnackbar();
        } else if (view.isEmpty()) {
            view.hideContent();
            view.showError();
            view.showRetrySnackbar();
        } else {
            view.showErrorSnackbar();
        }
    }

    @Override
    public void refresh() {
        view.showRefreshing();
        // filterId is still null when the list view lookup never succeeded, so the whole two-step
        // load starts again.
        if (filterId == null) {
            loadListView();
        } else {
            loadCases();
        }
    }

    @Override
    public void dismissCase(CaseListItemViewModel caseModel) {
        // Matches by id, so a model built anew for the same case is found; an unknown case is
        // ignored.
        int position = indexOf(caseModel);
        if (position < 0) {
            return;
        }
        items.remove(position);
        // Example: dismissing the third row stores 2 under its id, and items shrinks by one.
        dismissedPositions.put(caseModel.getId(), position);
        view.removeCase(caseModel);
        view.showDismissSnackbar(caseModel);
        // The server is told only after the row is removed locally; a failure goes to showError.
        client.setCaseHidden(SetCaseHiddenRequest.forCase(caseModel.getId(), true)).g(errorHandler());
    }

    @Override
    public void undoDismiss(CaseListItemViewModel caseModel) {
        // remove makes undo one-shot: a second undo of the same case finds nothing and returns.
        Integer position = dismissedPositions.remove(caseModel.getId());
        if (position == null) {
            return;
        }
        // The list may have shrunk since the dismissal, so the old index is capped at the end.
        // Example: a case dismissed at 5 while items now holds 3 rows goes back at index 3, the
        // end of the list.
        position = Math.min(position, items.size());
        items.add(position, caseModel);
        view.updateCaseAt(caseModel, position);
        client.setCaseHidden(SetCaseHiddenRequest.forCase(caseModel.getId(), false)).g(errorHandler());
    }

    @Override
    public void openCase(CaseListItemViewModel caseModel) {
        // The read date is sent with no result or error handler, and the case opens whatever the
        // outcome.
        client.setCaseLastReadDate(SetCaseLastReadDateRequest.forCase(caseModel.getId(), new Date()));
        if (caseModel.isUnread()) {
            // Rows are immutable, so the row is replaced by a copy whose unread flag is false.
            CaseListItemViewModel read = new CaseListItemViewModel(caseModel.getId(), caseModel.getSubject(),
                    caseModel.getLastModifiedDate(), false);
            int position = indexOf(caseModel);
            if (position >= 0) {
                items.set(position, read);
            }
            // The view is told even when the case is no longer in items.
            view.updateCase(read);
        }
        host.openCase(caseModel.getId());
    }

    /**
     * Creates a case from the create-case layout's fields, each holding its default value where
     * the record type gives one, then shows the list again.
     */
    @Override
    public void addCase() {
        // The add button stays hidden until the create succeeds or an error reaches showError.
        view.hideAddButton();
        view.showProgress();
        // Collects the two answers under the keys layout and defaults. The lock is needed because
        // results can arrive on worker threads.
        final Map<String, Object> parts = new HashMap<>();
        Async.ResultHandler<Object> collect = new Async.ResultHandler<Object>() {
            @Override
            public void l(Async<?> sender, Object result) {
                synchronized (parts) {
                    // ready notes whether both answers were already there before this put, so
                    // createCase runs just once, on the put that brings the map to two entries.
                    // Example: the layout arrives and the size goes from 0 to 1. The defaults
                    // arrive with ready false, the size becomes 2, and the case is created. A
                    // repeated answer finds ready true and overwrites without creating again.
                    boolean ready = parts.size() == 2;
                    // Anything that isn't layout data is taken as the default values.
                    parts.put(result instanceof CaseLayoutData ? "layout" : "defaults", result);
                    if (!ready && parts.size() == 2) {
                        createCase((CaseLayoutData) parts.get("layout"), (DefaultValues) parts.get("defaults"));
                    }
                }
            }
        };
        // The layout and the default values share the cached field rows, and saving the layout
        // rewrites them, so the default values are asked for only once the layout is saved.
        client.getCreateCaseLayoutData(CreateCaseQuickActionRequest.forAction(createCaseKey)).o(collect)
                .i(new Async.CompletionHandler() {
                    @Override
                    public void d(Async<?> sender) {
                        client.getDefaultValues(DefaultValuesRequest.forRecordType(createCaseKey)).o(collect).g(errorHandler());
                    }
                })
                .g(errorHandler());
    }

    private void createCase(CaseLayoutData layout, DefaultValues defaults) {
        // Keeps the layout's field order in the request.
        Map<String, String> fields = new LinkedHashMap<>();
        for (CaseField field : layout.getFields()) {
            // A default value replaces the field's own value and is written onto the layout's
            // field object; fields left with no value are not sent. Example: Subject with no value
            // and Priority holding Medium, with defaults giving Subject Help, send Subject Help
            // then Priority Medium.
            String value = defaults.getValues().get(field.getName());
            if (value != null) {
                field.setValue(value);
            }
            if (field.getValue() != null) {
                fields.put(field.getName(), field.getValue());
            }
        }
        client.createCaseRecord(new CreateCaseRecordRequest.NewCaseRecordRequestBuilder(null, new CreateCaseRecord(fields)).build())
                .o(new Async.ResultHandler<CreateCaseRecordResult>() {
                    @Override
                    public void l(Async<?> sender, CreateCaseRecordResult result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // refresh shows the refreshing indicator and reloads, so the new
                                // case appears once the list is read again; showRecords then hides
                                // the progress started by addCase.
                                view.showAddButton();
                                refresh();
                            }
                        });
                    }
                })
                .g(errorHandler());
    }

    @Override
    public void onOfflineSnackbarAction() {
        // Both snackbar actions reload the same way as a manual refresh.
        refresh();
    }

    @Override
    public void onRetrySnackbarAction() {
        refresh();
    }

    @Override
    public void navigateUp() {
        // Leaves the screen by finishing the host activity.
        host.finish();
    }

    private int indexOf(CaseListItemViewModel caseModel) {
        for (int i = 0; i < items.size(); i++) {
            // Compares ids rather than objects, walking items from the start; returns -1 when no
            // row has the id.
            if (items.get(i).getId().equals(caseModel.getId())) {
                return i;
            }
        }
        return -1;
    }

    /** Drops the view: results that arrive later are shown nowhere. */
    public void detach() {
        // Results still queued on the handler read this field when they run, so they reach the
        // replacement instead of the old view.
        view = new NullCaseListContractView();
    }
}
