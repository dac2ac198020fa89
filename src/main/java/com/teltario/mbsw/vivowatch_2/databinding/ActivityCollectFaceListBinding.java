/*
 * Declares typed handles for the seven views with ids in the activity_collect_face_list layout,
 * with no bindable variable. Static factories inflate the layout or bind an existing view to it.
 * Every factory reaches the ViewDataBinding library with R.layout.activity_collect_face_list, and
 * the overloads without a component argument fill in DataBindingUtil.getDefaultComponent(). A
 * subclass supplies the views through the protected constructor, after which the final fields
 * never change.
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

public abstract class ActivityCollectFaceListBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout clActionbarHistory;
    @NonNull
    public final ImageView ivHistoryBack;
    @NonNull
    public final TextView ivHistoryConfirm;
    @NonNull
    public final TextView noWatchFaceHint;
    @NonNull
    public final RecyclerView rvFaceList;
    @NonNull
    public final TextView tvTitleHistory;
    @NonNull
    public final View vLine;

    /**
     * Positional assignment: the subclass must pass views in this order, since swapping two
     * same-typed arguments would compile and mislabel the fields.
     */
    protected ActivityCollectFaceListBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clActionbarHistory, ImageView ivHistoryBack, TextView ivHistoryConfirm, TextView noWatchFaceHint, RecyclerView rvFaceList, TextView tvTitleHistory, View vLine) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clActionbarHistory = clActionbarHistory;
        this.ivHistoryBack = ivHistoryBack;
        this.ivHistoryConfirm = ivHistoryConfirm;
        this.noWatchFaceHint = noWatchFaceHint;
        this.rvFaceList = rvFaceList;
        this.tvTitleHistory = tvTitleHistory;
        this.vLine = vLine;
    }

    @NonNull
    public static ActivityCollectFaceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityCollectFaceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        return (ActivityCollectFaceListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_collect_face_list, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityCollectFaceListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityCollectFaceListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return (ActivityCollectFaceListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_collect_face_list, null, false, bindingComponent);
    }

    @NonNull
    public static ActivityCollectFaceListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityCollectFaceListBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (ActivityCollectFaceListBinding)bind(bindingComponent, view, R.layout.activity_collect_face_list);
    }
}
