/*
 * Binds the primary-device part of the device list screen to a DeviceListViewModel. setViewModel,
 * invalidateAll and changes of the model's primaryDeviceItem LiveData each set one bit in
 * mDirtyFlags and request a rebind. executeBindings then takes the flags under the lock,
 * re-registers the LiveData and passes its current value to five binding adapters. Every flag lies
 * inside the 0x7 mask, so any change refreshes all five views together.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.viewmodel.DeviceListViewModel;

public class ActivityDeviceListBindingImpl extends ActivityDeviceListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; the root at slot 0 and the five
        // adapter-fed views at slots 1 to 5 have no entry here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cl_actionbar, 6);
        sViewsWithIds.put(R.id.back_button, 7);
        sViewsWithIds.put(R.id.title_text, 8);
        sViewsWithIds.put(R.id.reminder_button, 9);
        sViewsWithIds.put(R.id.v_line, 10);
        sViewsWithIds.put(R.id.primary_title_text, 11);
        sViewsWithIds.put(R.id.primary_title_line, 12);
        sViewsWithIds.put(R.id.primary_layout, 13);
        sViewsWithIds.put(R.id.chevron_right_icon, 14);
        sViewsWithIds.put(R.id.other_device_title_text, 15);
        sViewsWithIds.put(R.id.other_device_title_line, 16);
        sViewsWithIds.put(R.id.device_listview, 17);
        sViewsWithIds.put(R.id.pair_button, 18);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityDeviceListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityDeviceListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: slot 0 holds the primaryDeviceItem LiveData that
        // updateLiveDataRegistration ties in and onFieldChange reports on.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[17]
            , (android.widget.ImageView) bindings[5]
            , (android.view.View) bindings[16]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.view.View) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[10]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags on the root and the five adapter-fed views are cleared once they are captured.
        this.newIcon.setTag(null);
        this.primaryDeviceIdText.setTag(null);
        this.primaryDeviceStatusText.setTag(null);
        this.primaryWatchIcon.setTag(null);
        this.tvPrimaryDeviceSn.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is flag 2 in the mapping below; the first pass after construction therefore
                // runs all adapters, since 0x4 & 0x7 is nonzero.
                mDirtyFlags = 0x4L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the binding id of the viewModel variable
        if (4 == variableId) {
            setViewModel((DeviceListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable DeviceListViewModel ViewModel) {
        // The field is written before the flag is raised, so the pass that requestRebind leads to
        // reads the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Announces the change under binding id 4, the same id setVariable accepts.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only one registered; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPrimaryDeviceItem((androidx.lifecycle.MutableLiveData<com.teltario.mbsw.vivowatch_2.viewmodel.PrimaryDeviceItem>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelPrimaryDeviceItem(androidx.lifecycle.MutableLiveData<com.teltario.mbsw.vivowatch_2.viewmodel.PrimaryDeviceItem> ViewModelPrimaryDeviceItem, int fieldId) {
        // 0 stands for a change of the whole object
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true reports the change so a rebind follows; other field ids leave the
            // flags untouched.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags in one locked step means a change arriving during this
            // pass sets fresh bits and gets a pass of its own.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<com.teltario.mbsw.vivowatch_2.viewmodel.PrimaryDeviceItem> viewModelPrimaryDeviceItem = null;
        com.teltario.mbsw.vivowatch_2.viewmodel.DeviceListViewModel viewModel = mViewModel;
        com.teltario.mbsw.vivowatch_2.viewmodel.PrimaryDeviceItem viewModelPrimaryDeviceItemGetValue = null;

        // Worked case: after setViewModel alone the copy is 0x2, and 0x2 & 0x7 = 0x2, so the model
        // is read again.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.primaryDeviceItem
                    viewModelPrimaryDeviceItem = viewModel.getPrimaryDeviceItem();
                }
                // Runs even when viewModel is null, passing null for slot 0; it ties local field 0
                // to the current LiveData, whose updates come back through onFieldChange.
                updateLiveDataRegistration(0, viewModelPrimaryDeviceItem);


                // With no model, or no LiveData, the adapters below receive null.
                if (viewModelPrimaryDeviceItem != null) {
                    // read viewModel.primaryDeviceItem.getValue()
                    viewModelPrimaryDeviceItemGetValue = viewModelPrimaryDeviceItem.getValue();
                }
        }
        // Same 0x7 mask as above, so every adapter is called on each pass that had any flag set.
        if ((dirtyFlags & 0x7L) != 0) {

            com.teltario.mbsw.vivowatch_2.view.BindingAdapterKt.setVisiblityByFw(this.newIcon, viewModelPrimaryDeviceItemGetValue);
            com.teltario.mbsw.vivowatch_2.view.BindingAdapterKt.setTextByDeviceName(this.primaryDeviceIdText, viewModelPrimaryDeviceItemGetValue);
            com.teltario.mbsw.vivowatch_2.view.BindingAdapterKt.setColorByDevice(this.primaryDeviceStatusText, viewModelPrimaryDeviceItemGetValue);
            com.teltario.mbsw.vivowatch_2.view.BindingAdapterKt.setImageResourceByDevice(this.primaryWatchIcon, viewModelPrimaryDeviceItemGetValue);
            com.teltario.mbsw.vivowatch_2.view.BindingAdapterKt.setTextByDeviceSN(this.tvPrimaryDeviceSn, viewModelPrimaryDeviceItemGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.primaryDeviceItem
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
