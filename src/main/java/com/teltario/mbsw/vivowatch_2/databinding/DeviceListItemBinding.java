/*
 * Gives the device row layout a binding type with its five id-bearing views as final fields, plus
 * two data variables: the DeviceItem and a View.OnClickListener. The variables live in protected
 * @Bindable fields that the getters read. Their setters are abstract, so storing a value and
 * refreshing the views are left to the concrete binding. The static inflate and bind overloads
 * pass R.layout.device_list_item to the library, and those without a component add
 * DataBindingUtil's default one.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.model.DeviceItem;

/**
 * Typed holder for R.layout.device_list_item, one row of the other-devices list, with the DeviceItem it shows and the row click listener.
 */
public abstract class DeviceListItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView deviceImage;

  @NonNull
  public final ConstraintLayout deviceItemLayout;

  @NonNull
  public final TextView primaryDeviceStatusText;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvPrimaryDeviceSn;

  @Bindable
  protected View.OnClickListener mClickListener;

  /**
   * Null until a value is stored here. getDeviceItem returns this field as it is.
   */
  @Bindable
  protected DeviceItem mDeviceItem;

  /**
   * Unlike the variables, the views are final and are set once here, in the parameter order the
   * concrete binding passes them.
   */
  protected DeviceListItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView deviceImage, ConstraintLayout deviceItemLayout, TextView primaryDeviceStatusText, TextView tvDeviceName, TextView tvPrimaryDeviceSn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceImage = deviceImage;
    this.deviceItemLayout = deviceItemLayout;
    this.primaryDeviceStatusText = primaryDeviceStatusText;
    this.tvDeviceName = tvDeviceName;
    this.tvPrimaryDeviceSn = tvPrimaryDeviceSn;
  }

  /**
   * The concrete binding decides how the value is stored. getClickListener reads only
   * mClickListener, so a setter that skips that field leaves the getter returning the old value.
   */
  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  /**
   * Same rule as setClickListener: getDeviceItem reflects only a value the setter wrote to
   * mDeviceItem.
   */
  public abstract void setDeviceItem(@Nullable DeviceItem deviceItem);

  @Nullable
  public DeviceItem getDeviceItem() {
    return mDeviceItem;
  }

  @NonNull
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the row to root. false only takes layout params from root, when root
    // is given.
    return ViewDataBinding.<DeviceListItemBinding>inflateInternal(inflater, R.layout.device_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DeviceListItemBinding>inflateInternal(inflater, R.layout.device_list_item, null, false, component);
  }

  @NonNull
  public static DeviceListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeviceListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a device_list_item inflation.
    return (DeviceListItemBinding)bind(component, view, R.layout.device_list_item);
  }
}
