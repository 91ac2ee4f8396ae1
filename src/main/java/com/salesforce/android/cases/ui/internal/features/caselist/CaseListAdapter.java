/*
 * Keeps its own list of row models and reports each change to the RecyclerView. setItems replaces
 * every row, while the single-row updates find a case by id and notify only that position.
 * Subclasses supply onCaseClick, which each bound row calls with its model. Each row shows the
 * subject, the last-modified date in the device's short date format, and an unread marker.
 */
package com.salesforce.android.cases.ui.internal.features.caselist;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.cases.R;
import com.salesforce.android.cases.ui.internal.features.caselist.viewmodel.CaseListItemViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the case list. Rows are matched by case id; a tap on a row goes to onCaseClick.
 */
abstract class CaseListAdapter extends RecyclerView.Adapter<CaseListAdapter.CaseViewHolder> {

    private final LayoutInflater inflater;
    /**
     * setItems copies into this list, so later changes to the caller's list do not reach the
     * adapter.
     */
    private final List<CaseListItemViewModel> items = new ArrayList<>();

    CaseListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    abstract void onCaseClick(CaseListItemViewModel caseModel);

    void setItems(List<CaseListItemViewModel> newItems) {
        items.clear();
        items.addAll(newItems);
        // Every row is refreshed because no comparison of old and new rows is made.
        notifyDataSetChanged();
    }

    /** The row at a position, or null when the position holds none. */
    @Nullable
    CaseListItemViewModel getItem(int position) {
        // Example: with 3 rows, positions -1 and 3 both return null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    void removeItem(CaseListItemViewModel caseModel) {
        int index = indexOf(caseModel);
        // A case that is not in the list is ignored, and nothing is notified.
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    void updateItem(CaseListItemViewModel caseModel) {
        int index = indexOf(caseModel);
        // Only an existing row is replaced; a model whose case is absent is dropped, unlike in
        // updateItemAt.
        if (index >= 0) {
            items.set(index, caseModel);
            notifyItemChanged(index);
        }
    }

    /** Replaces the case's row, or puts it back at the index when the list no longer holds it. */
    void updateItemAt(CaseListItemViewModel caseModel, int index) {
        int current = indexOf(caseModel);
        if (current >= 0) {
            items.set(current, caseModel);
            notifyItemChanged(current);
        } else {
            // The index is clamped to 0..size so a stale index cannot throw; with 2 rows, index 5
            // inserts at 2 and index -1 inserts at 0.
            index = Math.max(0, Math.min(index, items.size()));
            items.add(index, caseModel);
            notifyItemInserted(index);
        }
    }

    /**
     * A linear scan returns the first row with an equal case id; each stored row must have a
     * non-null id, because equals is called on it.
     */
    private int indexOf(CaseListItemViewModel caseModel) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(caseModel.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public CaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CaseViewHolder(inflater.inflate(R.layout.cases_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CaseViewHolder holder, int position) {
        final CaseListItemViewModel item = items.get(position);
        holder.subject.setText(item.getSubject());
        // An absent date is set to empty text, so a recycled holder does not keep the previous
        // row's date.
        holder.date.setText(item.getLastModifiedDate() == null ? ""
                : DateFormat.getDateFormat(holder.itemView.getContext()).format(item.getLastModifiedDate()));
        // INVISIBLE keeps the marker's space, so read and unread rows stay aligned.
        holder.unread.setVisibility(item.isUnread() ? View.VISIBLE : View.INVISIBLE);
        // Each bind sets a new listener, so a recycled holder reports the model it was last bound
        // to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCaseClick(item);
            }
        });
    }

    /**
     * The three child views are found once per inflated row instead of on every bind.
     */
    static class CaseViewHolder extends RecyclerView.ViewHolder {
        final TextView subject;
        final TextView date;
        final View unread;

        CaseViewHolder(View itemView) {
            super(itemView);
            subject = itemView.findViewById(R.id.cases_item_subject);
            date = itemView.findViewById(R.id.cases_item_date);
            unread = itemView.findViewById(R.id.cases_item_unread);
        }
    }
}
