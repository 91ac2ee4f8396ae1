package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.ListView;
import com.salesforce.android.cases.core.requests.ListViewRequest;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.functional.Function;

import java.util.List;

/**
 * Looks up the display label of a list view from the value in a ListViewRequest. The remote path
 * downloads every list view and returns the label of the first one whose name equals that value,
 * while the cache path reads and writes the label under the same request. It takes the same
 * request type as GetListViewIdOp but uses the setListViewLabel and getListViewLabel repository
 * calls instead of the id ones.
 */
public class GetListViewLabelOp extends CaseFetchSaveOperation<ListViewRequest, String> {

    public GetListViewLabelOp(ListViewRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected Async<String> fetchRemote(RemoteRepository remoteRepository, final ListViewRequest request) {
        // The request parameter is final because the anonymous Function below reads it when the
        // list views are delivered.
        return remoteRepository.getListViews().e(new Function<List<ListView>, String>() {
            @Override
            public String apply(List<ListView> list) {
                // An empty label is the result when no view's name matches; it is returned as a
                // value, not as a failure.
                String label = "";
                for (ListView listView : list) {
                    // The match is by name: request "MyCases" and a view named "MyCases" with
                    // label "My Open Cases" give "My Open Cases", and the loop stops at the first
                    // match.
                    if (listView.getName().equals(request.getListViewId())) {
                        label = listView.getLabel();
                        break;
                    }
                }
                return label;
            }
        });
    }

    @Override
    protected Async<Void> saveLocal(LocalRepository localRepository, ListViewRequest request, @NonNull String value) {
        // Stores the label, which may be empty after a failed match, through setListViewLabel,
        // apart from the ids saved by GetListViewIdOp.
        return localRepository.setListViewLabel(request, value);
    }

    @Override
    protected Async<String> fetchLocal(LocalRepository localRepository, ListViewRequest request) {
        return localRepository.getListViewLabel(request);
    }

    @Override
    protected String getOfflineMessage() {
        // The base class wraps this text in an OfflineException when there is no connection.
        return "Cannot Get List View Label, Offline";
    }
}
