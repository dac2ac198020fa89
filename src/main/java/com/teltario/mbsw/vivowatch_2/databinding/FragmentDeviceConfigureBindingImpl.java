/*
 * Concrete binding for the device configure layout. It collects the layout's views into an array
 * in one pass and hands them to the parent's typed fields. sViewsWithIds maps each view id to a
 * slot, and mapBindings fills a 13-slot array from the root. The private constructor casts slots 2
 * to 12 into the parent constructor and keeps slots 0 and 1 as private containers. No variables or
 * observed fields are bound, so the binding hooks do little more than set, report or clear the
 * dirty flag.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.mbsw.vivowatch_2.R;

public class FragmentDeviceConfigureBindingImpl extends FragmentDeviceConfigureBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers index the array that mapBindings builds, and each slot must match the cast
        // at that index in the private constructor. Slots 0 and 1 are not listed here; they are
        // the two containers whose tags are cleared in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.include_state, 2);
        sViewsWithIds.put(R.id.include_configure_list, 3);
        sViewsWithIds.put(R.id.cl_actionbar, 4);
        sViewsWithIds.put(R.id.tv_title, 5);
        sViewsWithIds.put(R.id.v_line, 6);
        sViewsWithIds.put(R.id.layout_watch_surface, 7);
        sViewsWithIds.put(R.id.iv_watch_surface, 8);
        sViewsWithIds.put(R.id.tv_primary, 9);
        sViewsWithIds.put(R.id.ll_device, 10);
        sViewsWithIds.put(R.id.btn_primary_connect, 11);
        sViewsWithIds.put(R.id.v_configure_mask, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public FragmentDeviceConfigureBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the array size, one more than the highest slot number, 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentDeviceConfigureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields, because nothing observable is tracked. Each cast must match the view
        // type in that slot, or construction fails with ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The tag was only needed so mapBindings could find this view, and it is cleared once the
        // view is captured.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Links the root view to this binding, so a later lookup on the same root finds this
        // instance.
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so the first executeBindings still runs
        // even though there are no variables.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L is the only flag, and the flag mapping below shows it bound to nothing.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flag under the same lock its writers use. A nonzero value means a bind is
            // still queued.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and stores nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered, so every change report is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole bind step, because no view depends on a variable.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
