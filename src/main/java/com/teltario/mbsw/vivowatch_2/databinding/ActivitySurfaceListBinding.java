/*
 * Gives the surface-list layout a binding type and the standard ways to get one: inflate the
 * layout, or bind a view already inflated from it. The overloads without a component fill in
 * DataBindingUtil's default component. All of them end by passing R.layout.activity_surface_list,
 * so the library's mapper can pick the binding class for that layout.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.teltario.mbsw.vivowatch_2.R;

/**
 * Typed holder for R.layout.activity_surface_list; it has no id-bearing views and no data variable.
 */
public abstract class ActivitySurfaceListBinding extends ViewDataBinding {
  /**
   * _localFieldCount is the number of observable fields the subclass watches.
   * ActivitySurfaceListBindingImpl passes 0.
   */
  protected ActivitySurfaceListBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ActivitySurfaceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot works as in LayoutInflater. When true, the new view is added to root. When
    // false, root, if given, only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySurfaceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySurfaceListBinding>inflateInternal(inflater, R.layout.activity_surface_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySurfaceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySurfaceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivitySurfaceListBinding>inflateInternal(inflater, R.layout.activity_surface_list, null, false, component);
  }

  @NonNull
  public static ActivitySurfaceListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySurfaceListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an activity_surface_list inflation.
    return (ActivitySurfaceListBinding)bind(component, view, R.layout.activity_surface_list);
  }
}
