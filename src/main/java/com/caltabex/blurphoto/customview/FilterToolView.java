/*
 * A compound view holding a filter list and a slider, inflated from its own layout. The
 * constructor attaches the adapter and its spacing, then binds the adapter's listener and the
 * slider's progress callback to two FilterToolCallback instances, each given this view. The
 * current filter, the filter list and the two callbacks are plain fields with accessors, set and
 * read by code outside this class.
 */
package com.caltabex.blurphoto.customview;

import app.adapter.FilterAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.caltabex.blurphoto.R;
import com.caltabex.blurphoto.customview.toolview.SlideToolConfigView;

import com.caltabex.blurphoto.databinding.SubfragmentFilterToolConfigBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

import model.FilterItem;

import kotlin.jvm.internal.Intrinsics;

import viewsupport.FilterToolCallback;
import viewsupport.ItemSpacingDecoration;

public final class FilterToolView extends ConstraintLayout {
    public FilterItem currentFilter;
    public SubfragmentFilterToolConfigBinding binding;
    public Function1 onFilterChange;
    public Function2 onValueOfFilter;
    public final ArrayList filterList = new ArrayList();
    public final FilterAdapter adapter = new FilterAdapter();

    public FilterToolView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        // The layout is inflated with this view as root, so the binding searches its direct
        // subtree.
        View.inflate(context, R.layout.subfragment_filter_tool_config, this);
        this.binding = SubfragmentFilterToolConfigBinding.bind(this);
        getBinding().filterListView.setAdapter(this.adapter);
        // Spacing between list items is left to ItemSpacingDecoration, built from the same
        // context.
        getBinding().filterListView.addItemDecoration(new ItemSpacingDecoration(context));
        // Both listeners are attached in the constructor, so no item tap or slider change can
        // arrive before a handler is in place.
        this.adapter.listener = new FilterToolCallback(this, 0);
        getBinding().slideToolSubFragmentTool.setOnProgressChange(new FilterToolCallback(this, 1));
    }

    public final FilterAdapter getAdapter() {
        return this.adapter;
    }

    public final SubfragmentFilterToolConfigBinding getBinding() {
        SubfragmentFilterToolConfigBinding subfragmentFilterToolConfigBinding = this.binding;
        // checkNotNull throws if set_binding has cleared the field, so code that may run after
        // that should use get_binding, which returns the field as is, possibly null.
        Intrinsics.checkNotNull(subfragmentFilterToolConfigBinding);
        return subfragmentFilterToolConfigBinding;
    }

    public final FilterItem getCurrentFilter() {
        return this.currentFilter;
    }

    public final List<FilterItem> getFilterList() {
        // Returns the live backing list, not a copy, so changes made through it are seen by every
        // other holder.
        return this.filterList;
    }

    public final Function1 getOnFilterChange() {
        return this.onFilterChange;
    }

    public final Function2 getOnValueOfFilter() {
        return this.onValueOfFilter;
    }

    public final SubfragmentFilterToolConfigBinding get_binding() {
        return this.binding;
    }

    public final void setCurrentFilter(FilterItem filterItem) {
        this.currentFilter = filterItem;
    }

    public final void setOnFilterChange(Function1 consumer) {
        this.onFilterChange = consumer;
    }

    public final void setOnValueOfFilter(Function2 pairCallback) {
        this.onValueOfFilter = pairCallback;
    }

    public final void set_binding(SubfragmentFilterToolConfigBinding subfragmentFilterToolConfigBinding) {
        this.binding = subfragmentFilterToolConfigBinding;
    }
}
