/*
 * Data-binding code for one device-list row. The constructor takes six views from the inflated
 * root (the FrameLayout root and five children), clears their tags and schedules a first full
 * bind. Each setter stores its value, sets its own dirty bit and requests a rebind.
 * executeBindings then takes and clears those bits under the lock and pushes only the changed
 * inputs. The click listener goes to the row layout, and the device item goes through four Kotlin
 * binding adapters, one per view.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.teltario.mbsw.vivowatch_2.R;

/**
 * Binds the row views to deviceItem through the deviceImage/deviceName/deviceSN/deviceStatus adapters and the row click to clickListener.
 */
public class DeviceListItemBindingImpl extends DeviceListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Empty, so every bound view is found by its binding tag and none by id alone.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public DeviceListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the size of the array mapBindings fills; the private constructor unpacks slots 0 to
        // 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DeviceListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields this binding listens to, which is why
        // onFieldChange can return false. Slot 2 is the image, 1 the row layout, 5 the status
        // text, 3 the name and 4 the serial number.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // The tags that marked these views for binding are cleared, and setRootTag then ties the
        // root view to this binding object.
        this.mboundView0.setTag(null);
        this.deviceImage.setTag(null);
        this.deviceItemLayout.setTag(null);
        this.primaryDeviceStatusText.setTag(null);
        this.tvDeviceName.setTag(null);
        this.tvPrimaryDeviceSn.setTag(null);
        setRootTag(root);
        // Sets bit 0x4, which lies in both masks of executeBindings, so the first bind runs both
        // branches.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR: bit 0x4 alone already selects every branch.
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
        // 2 and 3 are the ids that the setters also pass to notifyPropertyChanged. Any other id
        // returns false, telling the caller this layout has no such variable.
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (3 == variableId) {
            setDeviceItem((com.teltario.mbsw.vivowatch_2.model.DeviceItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            // Bit 0x1 marks the listener as changed; bit 0x2 does the same for the device item.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setDeviceItem(@Nullable com.teltario.mbsw.vivowatch_2.model.DeviceItem DeviceItem) {
        this.mDeviceItem = DeviceItem;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags under one lock means a setter that runs during this
            // bind sets its bit again for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = mClickListener;
        com.teltario.mbsw.vivowatch_2.model.DeviceItem deviceItem = mDeviceItem;

        // Example: after only setClickListener the flags are 0x1, so this branch runs and the 0x6
        // branch is skipped.
        if ((dirtyFlags & 0x5L) != 0) {
            this.deviceItemLayout.setOnClickListener(clickListener);
        }
        // A null deviceItem leaves the four views as they were; nothing is cleared.
        if ((dirtyFlags & 0x6L) != 0 && deviceItem != null) {
            com.teltario.mbsw.vivowatch_2.view.BindingAdapterKt.setImageResourceByDevice(this.deviceImage, deviceItem);
            com.teltario.mbsw.vivowatch_2.view.BindingAdapterKt.setDeviceName(this.tvDeviceName, deviceItem);
            com.teltario.mbsw.vivowatch_2.view.BindingAdapterKt.setDeviceSN(this.tvPrimaryDeviceSn, deviceItem);
            com.teltario.mbsw.vivowatch_2.view.BindingAdapterKt.setDeviceStatus(this.primaryDeviceStatusText, deviceItem);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickListener
        flag 1 (0x2L): deviceItem
        flag 2 (0x4L): null
    flag mapping end*/
}
