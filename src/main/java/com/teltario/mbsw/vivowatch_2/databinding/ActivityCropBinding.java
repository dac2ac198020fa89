/*
 * Holds typed references to the views of the activity_crop layout and offers static factories that
 * either inflate that layout or attach to an already inflated view. Every factory ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.activity_crop, and the
 * constructor only stores the views it is handed. The fields are final and marked non-null, so
 * they stay fixed once the binding is built.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.crop.CropView;
import com.google.android.material.tabs.TabLayout;

public abstract class ActivityCropBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbBpm;

  @NonNull
  public final CheckBox cbO2;

  @NonNull
  public final CheckBox cbPtt;

  @NonNull
  public final CheckBox cbStep;

  @NonNull
  public final ConstraintLayout clCrop;

  @NonNull
  public final ConstraintLayout clEditor;

  @NonNull
  public final CropView cropView;

  /**
   * Declared as plain View, so only View methods are reachable through this field without a cast;
   * the same holds for includeActionbarEditor.
   */
  @NonNull
  public final View includeActionbarCrop;

  @NonNull
  public final View includeActionbarEditor;

  @NonNull
  public final LinearLayout llOption;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final TabLayout tbDots;

  @NonNull
  public final TextView tvWatchfaceInfo;

  @NonNull
  public final ViewPager2 vpFaceTemplate;

  /**
   * Subclasses pass each view already cast to its type, and _localFieldCount, the number of
   * observables the subclass watches, goes straight to ViewDataBinding.
   */
  protected ActivityCropBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbBpm, CheckBox cbO2, CheckBox cbPtt, CheckBox cbStep, ConstraintLayout clCrop,
      ConstraintLayout clEditor, CropView cropView, View includeActionbarCrop,
      View includeActionbarEditor, LinearLayout llOption, RelativeLayout relativeLayout,
      TabLayout tbDots, TextView tvWatchfaceInfo, ViewPager2 vpFaceTemplate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbBpm = cbBpm;
    this.cbO2 = cbO2;
    this.cbPtt = cbPtt;
    this.cbStep = cbStep;
    this.clCrop = clCrop;
    this.clEditor = clEditor;
    this.cropView = cropView;
    this.includeActionbarCrop = includeActionbarCrop;
    this.includeActionbarEditor = includeActionbarEditor;
    this.llOption = llOption;
    this.relativeLayout = relativeLayout;
    this.tbDots = tbDots;
    this.tvWatchfaceInfo = tvWatchfaceInfo;
    this.vpFaceTemplate = vpFaceTemplate;
  }

  /**
   * Uses the default binding component; with attachToRoot false, root only lends layout parameters
   * and the inflated view is not added to it.
   */
  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCropBinding>inflateInternal(inflater, R.layout.activity_crop, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the caller must place the returned root view
   * itself.
   */
  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCropBinding>inflateInternal(inflater, R.layout.activity_crop, null, false, component);
  }

  @NonNull
  public static ActivityCropBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the result of ViewDataBinding.bind to this type; view is expected to be the root of an
   * activity_crop layout.
   */
  @Deprecated
  public static ActivityCropBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityCropBinding)bind(component, view, R.layout.activity_crop);
  }
}
