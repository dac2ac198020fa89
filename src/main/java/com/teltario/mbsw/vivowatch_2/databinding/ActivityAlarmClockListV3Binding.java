/*
 * Declares typed handles for the views of the activity_alarm_clock_list_v3 layout, one bindable
 * AlarmViewModel, and static factories that create or attach a binding. Every inflate and bind
 * overload goes into the ViewDataBinding library with that layout id. The overloads that take no
 * component argument pass DataBindingUtil.getDefaultComponent(). A concrete subclass fills every
 * view field through the protected constructor and supplies setViewModel, and getViewModel reads
 * back whatever that setter stored.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.widget.NumberPickerView;
import com.teltario.mbsw.vivowatch_2.viewmodel.AlarmViewModel;

/**
 * Abstract so callers depend on this type while the library hands back a subclass; every public
 * field is final and fixed once the constructor runs.
 */
public abstract class ActivityAlarmClockListV3Binding extends ViewDataBinding {
    /**
     * Each weekday has a CheckBox field here and a plain View field of the same day name below;
     * cbSelectAll and vSelectAll follow the same pairing.
     */
    @NonNull
    public final CheckBox cbFriday;
    @NonNull
    public final CheckBox cbMonday;
    @NonNull
    public final CheckBox cbSaturday;
    @NonNull
    public final CheckBox cbSelectAll;
    @NonNull
    public final CheckBox cbSunday;
    @NonNull
    public final CheckBox cbThursday;
    @NonNull
    public final CheckBox cbTuesday;
    @NonNull
    public final CheckBox cbWednesday;
    @NonNull
    public final ConstraintLayout clActionbar;
    @NonNull
    public final ConstraintLayout clActionbarEditor;
    @NonNull
    public final ConstraintLayout clEditor;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivBackEditor;
    @NonNull
    public final TextView ivConfirm;
    @NonNull
    public final ListView lvAlarm;
    @NonNull
    public final NumberPickerView npAlarmHour;
    @NonNull
    public final NumberPickerView npAlarmMinute;
    @NonNull
    public final TextView tvLabelAlarm;
    @NonNull
    public final TextView tvLabelEditAlarm;
    @NonNull
    public final View vBlack;
    @NonNull
    public final View vCenter;
    @NonNull
    public final View vFriday;
    @NonNull
    public final View vLine;
    @NonNull
    public final View vLineEditor;
    @NonNull
    public final View vMonday;
    @NonNull
    public final View vSaturday;
    @NonNull
    public final View vSelectAll;
    @NonNull
    public final View vSunday;
    @NonNull
    public final View vThursday;
    @NonNull
    public final View vTuesday;
    @NonNull
    public final View vWednesday;
    /**
     * Null until setViewModel is called; the subclass routes variable id 1 from setVariable into
     * that setter, and getViewModel returns this field unchanged.
     */
    @Bindable
    protected AlarmViewModel mViewModel;

    /**
     * Assigns arguments to fields strictly by position, so the subclass must pass views in this
     * exact order; two swapped arguments of the same type would still compile and point the fields
     * at the wrong views. _localFieldCount tells the base class how many observable fields to
     * track.
     */
    protected ActivityAlarmClockListV3Binding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox cbFriday, CheckBox cbMonday, CheckBox cbSaturday, CheckBox cbSelectAll, CheckBox cbSunday, CheckBox cbThursday, CheckBox cbTuesday, CheckBox cbWednesday, ConstraintLayout clActionbar, ConstraintLayout clActionbarEditor, ConstraintLayout clEditor, ImageView ivBack, ImageView ivBackEditor, TextView ivConfirm, ListView lvAlarm, NumberPickerView npAlarmHour, NumberPickerView npAlarmMinute, TextView tvLabelAlarm, TextView tvLabelEditAlarm, View vBlack, View vCenter, View vFriday, View vLine, View vLineEditor, View vMonday, View vSaturday, View vSelectAll, View vSunday, View vThursday, View vTuesday, View vWednesday) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cbFriday = cbFriday;
        this.cbMonday = cbMonday;
        this.cbSaturday = cbSaturday;
        this.cbSelectAll = cbSelectAll;
        this.cbSunday = cbSunday;
        this.cbThursday = cbThursday;
        this.cbTuesday = cbTuesday;
        this.cbWednesday = cbWednesday;
        this.clActionbar = clActionbar;
        this.clActionbarEditor = clActionbarEditor;
        this.clEditor = clEditor;
        this.ivBack = ivBack;
        this.ivBackEditor = ivBackEditor;
        this.ivConfirm = ivConfirm;
        this.lvAlarm = lvAlarm;
        this.npAlarmHour = npAlarmHour;
        this.npAlarmMinute = npAlarmMinute;
        this.tvLabelAlarm = tvLabelAlarm;
        this.tvLabelEditAlarm = tvLabelEditAlarm;
        this.vBlack = vBlack;
        this.vCenter = vCenter;
        this.vFriday = vFriday;
        this.vLine = vLine;
        this.vLineEditor = vLineEditor;
        this.vMonday = vMonday;
        this.vSaturday = vSaturday;
        this.vSelectAll = vSelectAll;
        this.vSunday = vSunday;
        this.vThursday = vThursday;
        this.vTuesday = vTuesday;
        this.vWednesday = vWednesday;
    }

    /**
     * Implemented by the subclass, which decides whether storing a model marks anything for
     * rebinding.
     */
    public abstract void setViewModel(@Nullable AlarmViewModel viewModel);

    @Nullable
    public AlarmViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityAlarmClockListV3Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAlarmClockListV3Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        return (ActivityAlarmClockListV3Binding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_alarm_clock_list_v3, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityAlarmClockListV3Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes a null root and false for attachToRoot, so the layout's root parameters are not
     * resolved against any parent until the caller adds the view.
     */
    @NonNull
    @Deprecated
    public static ActivityAlarmClockListV3Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return (ActivityAlarmClockListV3Binding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_alarm_clock_list_v3, null, false, bindingComponent);
    }

    @NonNull
    public static ActivityAlarmClockListV3Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Looks the layout id up against the given component and casts the result, just as the inflate
     * path does.
     */
    @NonNull
    @Deprecated
    public static ActivityAlarmClockListV3Binding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (ActivityAlarmClockListV3Binding)bind(bindingComponent, view, R.layout.activity_alarm_clock_list_v3);
    }
}
