/*
 * Builds the home screen from its layout and acts as the HomeView its presenter drives. createView
 * wires the close and search clicks to the presenter, sets up the category list with an inner
 * adapter, looks up the state views and only then attaches the presenter; releaseView detaches it.
 * Later presenter calls set the toolbar title and the adapter's list, and choose which of list,
 * loading, error and empty is visible.
 */
package com.salesforce.android.knowledge.ui.internal.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.knowledge.ui.R;
import com.salesforce.android.knowledge.ui.internal.ViewBinder;
import com.salesforce.android.knowledge.ui.internal.models.DataCategoryInfo;
import com.salesforce.android.knowledge.ui.internal.util.ListController;

import java.util.Collections;
import java.util.List;

/**
 * Binds the home layout: a toolbar that closes the UI, the search entry and the category list.
 */
public class HomeViewBinder extends ViewBinder implements HomeView {
    private final HomePresenter presenter;
    /**
     * Created once per binder and set as the adapter of each new list in createView, so it keeps
     * the last categories set.
     */
    private final CategoryListController controller = new CategoryListController();
    private View rootView;
    private Toolbar toolbar;
    private RecyclerView list;
    private View loadingView;
    private View errorView;
    private View emptyView;

    private HomeViewBinder(HomePresenter presenter) {
        this.presenter = presenter;
    }

    public static HomeViewBinder create(Context context, HomePresenter presenter) {
        return new HomeViewBinder(presenter);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.kb_ui_home, container, false);
        toolbar = rootView.findViewById(R.id.kb_home_toolbar);
        toolbar.setNavigationIcon(R.drawable.kb_ui_ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCloseClicked();
            }
        });
        rootView.findViewById(R.id.kb_home_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSearchClicked();
            }
        });
        list = rootView.findViewById(R.id.kb_home_list);
        list.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        list.setAdapter(controller.getAdapter());
        loadingView = rootView.findViewById(R.id.kb_home_loading);
        errorView = rootView.findViewById(R.id.kb_home_error);
        emptyView = rootView.findViewById(R.id.kb_home_empty);
        // Attach comes last because the presenter calls update at once, and update uses the
        // toolbar, list and state views found above.
        presenter.attach(this);
        return rootView;
    }

    @Override
    public void releaseView() {
        presenter.detach(this);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public Context getContext() {
        // Valid only after createView has set rootView; the presenter uses it for connectivity
        // checks.
        return rootView.getContext();
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setCategories(List<DataCategoryInfo> categories) {
        // The list reference is kept, not copied, and refresh is then called so the rows follow
        // it.
        controller.categories = categories;
        controller.refresh();
    }

    @Override
    public void setContentState(int state) {
        loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        // For states 0 to 3 exactly one view is visible, and any other value hides all four. The
        // list is hidden with INVISIBLE while the others use GONE, so the list keeps its layout
        // space.
        list.setVisibility(state == 1 ? View.VISIBLE : View.INVISIBLE);
        errorView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

    class CategoryListController extends ListController<RecyclerView.ViewHolder> {
        List<DataCategoryInfo> categories = Collections.emptyList();

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated row.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kb_ui_category_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final DataCategoryInfo category = categories.get(position);
            TextView label = holder.itemView.findViewById(R.id.category_item_label);
            label.setText(category.getLabel());
            Drawable icon = category.getIcon(holder.itemView.getContext());
            label.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            // The click listener is set on every bind because holders are reused for other
            // positions and must capture the category shown now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onCategoryClicked(category);
                }
            });
        }
    }
}
