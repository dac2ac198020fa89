/*
 * Gives the camera screen a binding type that holds its three id-bearing views, one SurfaceView
 * and two ImageViews, as final fields set once in the constructor. The static inflate and bind
 * overloads all route to the library with R.layout.activity_watch_face_camera. The ones without a
 * component fill in DataBindingUtil's default component.
 */
package com.teltario.mbsw.vivowatch_2.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.teltario.mbsw.vivowatch_2.R;

/**
 * Typed holder for R.layout.activity_watch_face_camera: the camera preview, its back button and the shutter.
 */
public abstract class ActivityWatchFaceCameraBinding extends ViewDataBinding {
  /**
   * Field names follow the layout's view ids: iv_camera_back, iv_shutter and sv_camera become
   * ivCameraBack, ivShutter and svCamera.
   */
  @NonNull
  public final ImageView ivCameraBack;

  @NonNull
  public final ImageView ivShutter;

  @NonNull
  public final SurfaceView svCamera;

  /**
   * The views arrive in field order after _localFieldCount. ActivityWatchFaceCameraBindingImpl
   * reads them out of mapBindings slots, so this parameter order and that class's casts must
   * change together.
   */
  protected ActivityWatchFaceCameraBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivCameraBack, ImageView ivShutter, SurfaceView svCamera) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCameraBack = ivCameraBack;
    this.ivShutter = ivShutter;
    this.svCamera = svCamera;
  }

  @NonNull
  public static ActivityWatchFaceCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityWatchFaceCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the new view to root. false only uses root, when given, for layout
    // params.
    return ViewDataBinding.<ActivityWatchFaceCameraBinding>inflateInternal(inflater, R.layout.activity_watch_face_camera, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityWatchFaceCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityWatchFaceCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityWatchFaceCameraBinding>inflateInternal(inflater, R.layout.activity_watch_face_camera, null, false, component);
  }

  @NonNull
  public static ActivityWatchFaceCameraBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWatchFaceCameraBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an activity_watch_face_camera inflation.
    return (ActivityWatchFaceCameraBinding)bind(component, view, R.layout.activity_watch_face_camera);
  }
}
