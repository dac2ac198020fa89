/*
 * Declares typed handles for the seven views with ids in the activity_asusface_list layout, plus
 * static factories that inflate that layout or bind an existing view to it. It defines no bindable
 * variable. All factories go through the ViewDataBinding library with
 * R.layout.activity_asusface_list, and the overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). A subclass fills the fields through the protected
 * constructor.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.mbsw.vivowatch_2.R;

public abstract class ActivityAsusfaceListBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout clActionbarHistory;
    @NonNull
    public final TextView ivAsusFaceConfirm;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final TextView noWatchFaceHint;
    @NonNull
    public final RecyclerView rvFaceList;
    @NonNull
    public final TextView tvTitleAsusFace;
    @NonNull
    public final View vLine;

    /**
     * Fields are assigned by position, so the subclass must pass the views in exactly this order;
     * same-typed arguments swapped would compile and mislabel them.
     */
    protected ActivityAsusfaceListBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clActionbarHistory, TextView ivAsusFaceConfirm, ImageView ivBack, TextView noWatchFaceHint, RecyclerView rvFaceList, TextView tvTitleAsusFace, View vLine) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clActionbarHistory = clActionbarHistory;
        this.ivAsusFaceConfirm = ivAsusFaceConfirm;
        this.ivBack = ivBack;
        this.noWatchFaceHint = noWatchFaceHint;
        this.rvFaceList = rvFaceList;
        this.tvTitleAsusFace = tvTitleAsusFace;
        this.vLine = vLine;
    }

    @NonNull
    public static ActivityAsusfaceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAsusfaceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        return (ActivityAsusfaceListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_asusface_list, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityAsusfaceListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with a null parent and no attachment; the caller adds the returned root to a view
     * hierarchy.
     */
    @NonNull
    @Deprecated
    public static ActivityAsusfaceListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return (ActivityAsusfaceListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_asusface_list, null, false, bindingComponent);
    }

    @NonNull
    public static ActivityAsusfaceListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAsusfaceListBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (ActivityAsusfaceListBinding)bind(bindingComponent, view, R.layout.activity_asusface_list);
    }
}
