/*
 * Holds typed references to the ten child views of the activity_set_surface layout and offers
 * static factories that inflate that layout or attach to an existing view through ViewDataBinding.
 * No variables are declared, so the binding serves only as a typed view holder.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.mbsw.vivowatch_2.R;

public abstract class ActivitySetSurfaceBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clActionbar;

  @NonNull
  public final ImageView ivBack;

  /**
   * Typed as TextView, even though the iv prefix marks image views elsewhere in this class.
   */
  @NonNull
  public final TextView ivConfirm;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final LinearLayout llStatus;

  @NonNull
  public final RecyclerView rvFaceList;

  @NonNull
  public final TextView tvEdit;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vLine;

  /**
   * Stores each view handed in by the subclass; _localFieldCount is passed straight to
   * ViewDataBinding.
   */
  protected ActivitySetSurfaceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clActionbar, ImageView ivBack, TextView ivConfirm, ImageView ivDelete,
      LinearLayout llStatus, RecyclerView rvFaceList, TextView tvEdit, TextView tvStatus,
      TextView tvTitle, View vLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clActionbar = clActionbar;
    this.ivBack = ivBack;
    this.ivConfirm = ivConfirm;
    this.ivDelete = ivDelete;
    this.llStatus = llStatus;
    this.rvFaceList = rvFaceList;
    this.tvEdit = tvEdit;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
    this.vLine = vLine;
  }

  /**
   * Uses the default binding component; with attachToRoot false, root only lends layout
   * parameters.
   */
  @NonNull
  public static ActivitySetSurfaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySetSurfaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySetSurfaceBinding>inflateInternal(inflater, R.layout.activity_set_surface, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment; the caller must place the returned root view.
   */
  @NonNull
  public static ActivitySetSurfaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySetSurfaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySetSurfaceBinding>inflateInternal(inflater, R.layout.activity_set_surface, null, false, component);
  }

  /**
   * Expects a view already inflated from activity_set_surface and casts the bound result to this
   * type.
   */
  @NonNull
  public static ActivitySetSurfaceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySetSurfaceBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySetSurfaceBinding)bind(component, view, R.layout.activity_set_surface);
  }
}
