/*
 * Concrete binding for activity_alarm_clock_list_v3 that finds each view by id and exposes it
 * through the parent's fields. The static sViewsWithIds table maps each view id to a slot from 1
 * to 31. mapBindings fills a 32-slot array with the root in slot 0, and the private constructor
 * casts those slots into the parent constructor in its parameter order. A dirty-flag word, guarded
 * by synchronizing on this, records whether a rebind is pending. executeBindings only clears it
 * and writes no view property, and setViewModel stores the model without touching the flag.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teltario.mbsw.vivowatch_2.R;

public class ActivityAlarmClockListV3BindingImpl extends ActivityAlarmClockListV3Binding  {

    /**
     * No included sub-layouts, so mapBindings has none to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids and values are indices into the bindings array; for example R.id.cb_friday
     * maps to 27, and bindings[27] is the first argument passed up, becoming cbFriday.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.cl_actionbar, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_label_alarm, 3);
        sViewsWithIds.put(R.id.v_line, 4);
        sViewsWithIds.put(R.id.lv_alarm, 5);
        sViewsWithIds.put(R.id.cl_editor, 6);
        sViewsWithIds.put(R.id.cl_actionbar_editor, 7);
        sViewsWithIds.put(R.id.iv_back_editor, 8);
        sViewsWithIds.put(R.id.tv_label_edit_alarm, 9);
        sViewsWithIds.put(R.id.iv_confirm, 10);
        sViewsWithIds.put(R.id.v_line_editor, 11);
        sViewsWithIds.put(R.id.v_black, 12);
        sViewsWithIds.put(R.id.v_center, 13);
        sViewsWithIds.put(R.id.np_alarm_hour, 14);
        sViewsWithIds.put(R.id.np_alarm_minute, 15);
        sViewsWithIds.put(R.id.v_select_all, 16);
        sViewsWithIds.put(R.id.cb_select_all, 17);
        sViewsWithIds.put(R.id.v_monday, 18);
        sViewsWithIds.put(R.id.cb_monday, 19);
        sViewsWithIds.put(R.id.v_tuesday, 20);
        sViewsWithIds.put(R.id.cb_tuesday, 21);
        sViewsWithIds.put(R.id.v_wednesday, 22);
        sViewsWithIds.put(R.id.cb_wednesday, 23);
        sViewsWithIds.put(R.id.v_thursday, 24);
        sViewsWithIds.put(R.id.cb_thursday, 25);
        sViewsWithIds.put(R.id.v_friday, 26);
        sViewsWithIds.put(R.id.cb_friday, 27);
        sViewsWithIds.put(R.id.v_saturday, 28);
        sViewsWithIds.put(R.id.cb_saturday, 29);
        sViewsWithIds.put(R.id.v_sunday, 30);
        sViewsWithIds.put(R.id.cb_sunday, 31);
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll call replaces it with a single
     * bit right away.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityAlarmClockListV3BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 32 slots are the 31 views with ids plus the root at index 0; the count must exceed the
        // largest index in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private ActivityAlarmClockListV3BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields means no observable object is registered for change tracking; the casts
        // that follow must keep the parent constructor's parameter order.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[27]
            , (android.widget.CheckBox) bindings[19]
            , (android.widget.CheckBox) bindings[29]
            , (android.widget.CheckBox) bindings[17]
            , (android.widget.CheckBox) bindings[31]
            , (android.widget.CheckBox) bindings[25]
            , (android.widget.CheckBox) bindings[21]
            , (android.widget.CheckBox) bindings[23]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ListView) bindings[5]
            , (com.teltario.mbsw.vivowatch_2.libs.widget.NumberPickerView) bindings[14]
            , (com.teltario.mbsw.vivowatch_2.libs.widget.NumberPickerView) bindings[15]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[26]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[28]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[30]
            , (android.view.View) bindings[24]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[22]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag once mapping has read it, then setRootTag records this binding on
        // the root view so it can be found from that view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for the first bind while still constructing.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings report true until executeBindings
                // resets it.
                mDirtyFlags = 0x2L;
        }
        // Lets the library schedule executeBindings instead of running it inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flag under the same lock that invalidateAll and executeBindings use to write
        // it.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true only for id 1, whose value is cast to AlarmViewModel and stored; a value of
        // another type throws ClassCastException, and null is stored as null. Any other id changes
        // nothing and returns false.
        boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((com.teltario.mbsw.vivowatch_2.viewmodel.AlarmViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.teltario.mbsw.vivowatch_2.viewmodel.AlarmViewModel ViewModel) {
        // Plain field store: no dirty bit is set and no rebind requested, and executeBindings
        // never reads the model.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag under the lock is the whole bind; there are no expressions to
        // evaluate.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
