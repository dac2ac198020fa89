/*
 * Exposes typed references to the views of the activity_device_list layout plus one bindable
 * DeviceListViewModel, together with static factories that inflate that layout or attach to an
 * existing view. Every factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind
 * with R.layout.activity_device_list. Callers build the binding, then hand over the model through
 * setViewModel, which the subclass implements by storing it in mViewModel and requesting a rebind;
 * getViewModel reads it back.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.viewmodel.DeviceListViewModel;

public abstract class ActivityDeviceListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView chevronRightIcon;

  @NonNull
  public final ConstraintLayout clActionbar;

  @NonNull
  public final RecyclerView deviceListview;

  @NonNull
  public final ImageView newIcon;

  @NonNull
  public final View otherDeviceTitleLine;

  @NonNull
  public final TextView otherDeviceTitleText;

  @NonNull
  public final TextView pairButton;

  @NonNull
  public final TextView primaryDeviceIdText;

  @NonNull
  public final TextView primaryDeviceStatusText;

  @NonNull
  public final ConstraintLayout primaryLayout;

  @NonNull
  public final View primaryTitleLine;

  @NonNull
  public final TextView primaryTitleText;

  @NonNull
  public final ImageView primaryWatchIcon;

  @NonNull
  public final ImageView reminderButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvPrimaryDeviceSn;

  @NonNull
  public final View vLine;

  @Bindable
  protected DeviceListViewModel mViewModel;

  /**
   * Receives each view already cast by the subclass; _localFieldCount counts the observables the
   * subclass registers, and the device-list subclass passes 1.
   */
  protected ActivityDeviceListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, ImageView chevronRightIcon, ConstraintLayout clActionbar,
      RecyclerView deviceListview, ImageView newIcon, View otherDeviceTitleLine,
      TextView otherDeviceTitleText, TextView pairButton, TextView primaryDeviceIdText,
      TextView primaryDeviceStatusText, ConstraintLayout primaryLayout, View primaryTitleLine,
      TextView primaryTitleText, ImageView primaryWatchIcon, ImageView reminderButton,
      TextView titleText, TextView tvPrimaryDeviceSn, View vLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.chevronRightIcon = chevronRightIcon;
    this.clActionbar = clActionbar;
    this.deviceListview = deviceListview;
    this.newIcon = newIcon;
    this.otherDeviceTitleLine = otherDeviceTitleLine;
    this.otherDeviceTitleText = otherDeviceTitleText;
    this.pairButton = pairButton;
    this.primaryDeviceIdText = primaryDeviceIdText;
    this.primaryDeviceStatusText = primaryDeviceStatusText;
    this.primaryLayout = primaryLayout;
    this.primaryTitleLine = primaryTitleLine;
    this.primaryTitleText = primaryTitleText;
    this.primaryWatchIcon = primaryWatchIcon;
    this.reminderButton = reminderButton;
    this.titleText = titleText;
    this.tvPrimaryDeviceSn = tvPrimaryDeviceSn;
    this.vLine = vLine;
  }

  /**
   * Implementations store the model, mark it dirty and request a rebind; null is accepted.
   */
  public abstract void setViewModel(@Nullable DeviceListViewModel viewModel);

  @Nullable
  public DeviceListViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default binding component; with attachToRoot false, root only lends layout parameters
   * and the inflated view stays unattached.
   */
  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDeviceListBinding>inflateInternal(inflater, R.layout.activity_device_list, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the caller places the returned root view itself.
   */
  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityDeviceListBinding>inflateInternal(inflater, R.layout.activity_device_list, null, false, component);
  }

  /**
   * Works on a view already inflated from activity_device_list and casts the bound result to this
   * type.
   */
  @NonNull
  public static ActivityDeviceListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeviceListBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityDeviceListBinding)bind(component, view, R.layout.activity_device_list);
  }
}
