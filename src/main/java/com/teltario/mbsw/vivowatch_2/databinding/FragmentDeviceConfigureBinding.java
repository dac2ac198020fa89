/*
 * Exposes typed references to the views of the fragment_device_configure layout, plus static entry
 * points that inflate that layout or wrap a view that is already inflated. Every inflate variant
 * ends in ViewDataBinding.inflateInternal with the same layout resource. bind goes through the
 * base-class bind with that resource, so the instance returned is whichever binding the component
 * maps to this layout. Overloads without a component pass DataBindingUtil's default component, and
 * the overloads that take one explicitly are deprecated. The view fields are final and are set
 * once by the protected constructor.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.mbsw.vivowatch_2.R;

public abstract class FragmentDeviceConfigureBinding extends ViewDataBinding {
  @NonNull
  public final Button btnPrimaryConnect;

  @NonNull
  public final ConstraintLayout clActionbar;

  @NonNull
  public final View includeConfigureList;

  @NonNull
  public final View includeState;

  @NonNull
  public final ImageView ivWatchSurface;

  @NonNull
  public final LinearLayout layoutWatchSurface;

  @NonNull
  public final LinearLayout llDevice;

  @NonNull
  public final TextView tvPrimary;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vConfigureMask;

  @NonNull
  public final View vLine;

  /**
   * Subclasses must pass the views in this exact order. Each view is stored in the field of the
   * same name and never reassigned, so these references stay valid for the binding's lifetime.
   */
  protected FragmentDeviceConfigureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnPrimaryConnect, ConstraintLayout clActionbar, View includeConfigureList,
      View includeState, ImageView ivWatchSurface, LinearLayout layoutWatchSurface,
      LinearLayout llDevice, TextView tvPrimary, TextView tvTitle, View vConfigureMask,
      View vLine) {
    // _localFieldCount goes to ViewDataBinding, which uses it to size its tracking of observable
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPrimaryConnect = btnPrimaryConnect;
    this.clActionbar = clActionbar;
    this.includeConfigureList = includeConfigureList;
    this.includeState = includeState;
    this.ivWatchSurface = ivWatchSurface;
    this.layoutWatchSurface = layoutWatchSurface;
    this.llDevice = llDevice;
    this.tvPrimary = tvPrimary;
    this.tvTitle = tvTitle;
    this.vConfigureMask = vConfigureMask;
    this.vLine = vLine;
  }

  @NonNull
  public static FragmentDeviceConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated layout is added to root. With false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDeviceConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDeviceConfigureBinding>inflateInternal(inflater, R.layout.fragment_device_configure, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDeviceConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDeviceConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the layout is inflated detached and without parent layout parameters.
    return ViewDataBinding.<FragmentDeviceConfigureBinding>inflateInternal(inflater, R.layout.fragment_device_configure, null, false, component);
  }

  public static FragmentDeviceConfigureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDeviceConfigureBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of a fragment_device_configure layout. The cast assumes that the
    // binding found for that layout is of this type.
    return (FragmentDeviceConfigureBinding)bind(component, view, R.layout.fragment_device_configure);
  }
}
