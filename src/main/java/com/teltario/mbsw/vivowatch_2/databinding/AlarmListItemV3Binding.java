/*
 * Gives the alarm row layout a binding type that holds its six id-bearing views as final fields.
 * These are a ConstraintLayout, a background View, a LinearLayout, the time and day TextViews, and
 * a Switch. The static inflate and bind overloads pass R.layout.alarm_list_item_v3 to the library,
 * and those without a component add DataBindingUtil's default one.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.teltario.mbsw.vivowatch_2.R;

/**
 * Typed holder for R.layout.alarm_list_item_v3, one alarm row; no data variable.
 */
public abstract class AlarmListItemV3Binding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clAlarmItem;

  @NonNull
  public final LinearLayout llText;

  @NonNull
  public final Switch switchAlarm;

  @NonNull
  public final TextView tvDay;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final View vBackground;

  /**
   * The parameters after _localFieldCount follow the fields' alphabetical order, not the layout's
   * id order. That is why AlarmListItemV3BindingImpl passes slots 2, 3, 6, 5, 4, 1.
   */
  protected AlarmListItemV3Binding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clAlarmItem, LinearLayout llText, Switch switchAlarm, TextView tvDay, TextView tvTime, View vBackground) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clAlarmItem = clAlarmItem;
    this.llText = llText;
    this.switchAlarm = switchAlarm;
    this.tvDay = tvDay;
    this.tvTime = tvTime;
    this.vBackground = vBackground;
  }

  @NonNull
  public static AlarmListItemV3Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlarmListItemV3Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root and attachToRoot false, the row gets layout params from root without
    // being added to it.
    return ViewDataBinding.<AlarmListItemV3Binding>inflateInternal(inflater, R.layout.alarm_list_item_v3, root, attachToRoot, component);
  }

  @NonNull
  public static AlarmListItemV3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlarmListItemV3Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is passed, so the row's root view takes no layout params from a container here.
    return ViewDataBinding.<AlarmListItemV3Binding>inflateInternal(inflater, R.layout.alarm_list_item_v3, null, false, component);
  }

  @NonNull
  public static AlarmListItemV3Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AlarmListItemV3Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an alarm_list_item_v3 inflation.
    return (AlarmListItemV3Binding)bind(component, view, R.layout.alarm_list_item_v3);
  }
}
