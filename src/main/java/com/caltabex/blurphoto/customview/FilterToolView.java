package com.caltabex.blurphoto.customview;

import app.adapter.FilterAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.caltabex.blurphoto.R;
import com.caltabex.blurphoto.customview.toolview.SlideToolConfigView;

import databinding.SubfragmentFilterToolConfigBinding;

import functions.Consumer;
import functions.PairCallback;

import java.util.ArrayList;
import java.util.List;

import models.FilterItem;

import runtime.Intrinsics;

import viewsupport.FilterToolCallback;
import viewsupport.ItemSpacingDecoration;

/**
 * Wraps a filter list and a slider. Selections and slider changes reach the owner through
 * onFilterChange and onValueOfFilter.
 */
public final class FilterToolView extends ConstraintLayout {
    public FilterItem currentFilter;
    public SubfragmentFilterToolConfigBinding binding;
    public Consumer onFilterChange;
    public PairCallback onValueOfFilter;
    public final ArrayList filterList = new ArrayList();
    public final FilterAdapter adapter = new FilterAdapter();

    public FilterToolView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        // The layout is inflated with this view as root, so the lookups below search its direct
        // subtree.
        View.inflate(context, R.layout.subfragment_filter_tool_config, this);
        // i always holds the id currently being looked up, so the exception names the first view
        // that is missing.
        int i = R.id.filter_list_view;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(this, R.id.filter_list_view);
        if (recyclerView != null) {
            i = R.id.slide_tool_SubFragmentTool;
            SlideToolConfigView slideToolConfigView = (SlideToolConfigView) ViewBindings.findChildViewById(this, R.id.slide_tool_SubFragmentTool);
            if (slideToolConfigView != null) {
                i = R.id.view22;
                View findChildViewById = ViewBindings.findChildViewById(this, R.id.view22);
                if (findChildViewById != null) {
                    // The binding is set only when all three views are found; otherwise the
                    // constructor throws.
                    this.binding = new SubfragmentFilterToolConfigBinding(findChildViewById, this, recyclerView, slideToolConfigView);
                    // The adapter and decoration must be attached after the binding exists,
                    // because getBinding fails while it is null.
                    getBinding().filterListView.setAdapter(this.adapter);
                    getBinding().filterListView.addItemDecoration(new ItemSpacingDecoration(context));
                    this.adapter.listener = new FilterToolCallback(this, 0);
                    getBinding().slideToolSubFragmentTool.setOnProgressChange(new FilterToolCallback(this, 1));
                    return;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(getResources().getResourceName(i)));
    }

    public final FilterAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Throws if the binding is null, for example after set_binding(null). get_binding returns the
     * raw, possibly null value.
     */
    public final SubfragmentFilterToolConfigBinding getBinding() {
        SubfragmentFilterToolConfigBinding subfragmentFilterToolConfigBinding = this.binding;
        Intrinsics.checkNotNull(subfragmentFilterToolConfigBinding);
        return subfragmentFilterToolConfigBinding;
    }

    public final FilterItem getCurrentFilter() {
        return this.currentFilter;
    }

    /**
     * Returns the backing list itself, so callers' edits change the view's list.
     */
    public final List<FilterItem> getFilterList() {
        return this.filterList;
    }

    public final Consumer getOnFilterChange() {
        return this.onFilterChange;
    }

    public final PairCallback getOnValueOfFilter() {
        return this.onValueOfFilter;
    }

    public final SubfragmentFilterToolConfigBinding get_binding() {
        return this.binding;
    }

    public final void setCurrentFilter(FilterItem filterItem) {
        this.currentFilter = filterItem;
    }

    public final void setOnFilterChange(Consumer consumer) {
        this.onFilterChange = consumer;
    }

    public final void setOnValueOfFilter(PairCallback pairCallback) {
        this.onValueOfFilter = pairCallback;
    }

    public final void set_binding(SubfragmentFilterToolConfigBinding subfragmentFilterToolConfigBinding) {
        this.binding = subfragmentFilterToolConfigBinding;
    }
}
