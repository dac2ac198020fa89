/*
 * Concrete binding for activity_collect_face_list. sViewsWithIds gives the seven views with ids
 * slots 1 to 7, and mapBindings collects them into an 8-slot array with the root at slot 0. The
 * private constructor casts each slot into the matching parent field. With no variables or
 * expressions, the synchronized dirty flag only marks a pending rebind that executeBindings
 * clears.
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

public class ActivityCollectFaceListBindingImpl extends ActivityCollectFaceListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // For example R.id.iv_history_confirm is slot 4, and bindings[4] is passed third, becoming
        // ivHistoryConfirm as a TextView.
        sViewsWithIds.put(R.id.cl_actionbar_history, 1);
        sViewsWithIds.put(R.id.iv_history_back, 2);
        sViewsWithIds.put(R.id.tv_title_history, 3);
        sViewsWithIds.put(R.id.iv_history_confirm, 4);
        sViewsWithIds.put(R.id.v_line, 5);
        sViewsWithIds.put(R.id.rv_face_list, 6);
        sViewsWithIds.put(R.id.no_watch_face_hint, 7);
    }
    /**
     * Every bit set until invalidateAll in the constructor overwrites it.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityCollectFaceListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: seven views with ids and the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityCollectFaceListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Drops the root's tag after mapping and records this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Nonzero keeps hasPendingBindings true until executeBindings resets it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any id and value and stores nothing, because the layout declares no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flag under the lock; no view is written.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
