/*
 * Maps Android layout resource ids and root-view tags to concrete ViewDataBinding classes.
 * getDataBinder first turns a resource id into a small local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the view's tag is the expected "layout/<name>_0"
 * string before building the binding. getLayoutId works the other way, from a tag string to a
 * resource id through InnerLayoutIdLookup, and convertBrIdToString turns a BR variable id back
 * into its name. The static tables are filled once, when their classes are initialized, and this
 * code only reads them after that.
 */
package com.teltario.mbsw.vivowatch_2;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teltario.mbsw.vivowatch_2.databinding.ActivityAlarmClockListV3BindingImpl;
import com.teltario.mbsw.vivowatch_2.databinding.ActivityAsusfaceListBindingImpl;
import com.teltario.mbsw.vivowatch_2.databinding.ActivityCollectFaceListBindingImpl;
import com.teltario.mbsw.vivowatch_2.databinding.ActivityCropBindingImpl;
import com.teltario.mbsw.vivowatch_2.databinding.ActivityDeviceListBindingImpl;
import com.teltario.mbsw.vivowatch_2.databinding.ActivitySetSurfaceBindingImpl;
import com.teltario.mbsw.vivowatch_2.databinding.ActivitySurfaceListBindingImpl;
import com.teltario.mbsw.vivowatch_2.databinding.ActivityWatchFaceCameraBindingImpl;
import com.teltario.mbsw.vivowatch_2.databinding.AlarmListItemV3BindingImpl;
import com.teltario.mbsw.vivowatch_2.databinding.DeviceListItemBindingImpl;
import com.teltario.mbsw.vivowatch_2.databinding.FragmentDeviceConfigureBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout constants run from 1 to 11 with no gaps. They start at 1 because 0 is what the
   * lookup table returns for an unknown id.
   */
  private static final int LAYOUT_ACTIVITYALARMCLOCKLISTV3 = 1;

  private static final int LAYOUT_ACTIVITYASUSFACELIST = 2;

  private static final int LAYOUT_ACTIVITYCOLLECTFACELIST = 3;

  private static final int LAYOUT_ACTIVITYCROP = 4;

  private static final int LAYOUT_ACTIVITYDEVICELIST = 5;

  private static final int LAYOUT_ACTIVITYSETSURFACE = 6;

  private static final int LAYOUT_ACTIVITYSURFACELIST = 7;

  private static final int LAYOUT_ACTIVITYWATCHFACECAMERA = 8;

  private static final int LAYOUT_ALARMLISTITEMV3 = 9;

  private static final int LAYOUT_DEVICELISTITEM = 10;

  private static final int LAYOUT_FRAGMENTDEVICECONFIGURE = 11;

  /**
   * The table maps real R.layout ids to the constants above. SparseIntArray.get gives 0 for a
   * missing key, which is what the > 0 checks below depend on.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_alarm_clock_list_v3, LAYOUT_ACTIVITYALARMCLOCKLISTV3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_asusface_list, LAYOUT_ACTIVITYASUSFACELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_collect_face_list, LAYOUT_ACTIVITYCOLLECTFACELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_crop, LAYOUT_ACTIVITYCROP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_device_list, LAYOUT_ACTIVITYDEVICELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_set_surface, LAYOUT_ACTIVITYSETSURFACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_surface_list, LAYOUT_ACTIVITYSURFACELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_watch_face_camera, LAYOUT_ACTIVITYWATCHFACECAMERA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alarm_list_item_v3, LAYOUT_ALARMLISTITEMV3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.device_list_item, LAYOUT_DEVICELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_device_configure, LAYOUT_FRAGMENTDEVICECONFIGURE);
  }

  /**
   * Single-root lookup. It returns null for a layout id that is not in the table, and throws if
   * the id is known but the view's tag is missing or does not match.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_crop gives 4 (LAYOUT_ACTIVITYCROP), while an id from another
    // module gives 0 and falls through to the final return of null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Every known layout needs a tagged root view, because the tag is the only check that the
      // view was inflated from the matching layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYALARMCLOCKLISTV3: {
          // The constant string is the receiver of equals, so the Object tag needs no cast. A
          // String tag for a different layout fails the check, and so does any non-String tag.
          if ("layout/activity_alarm_clock_list_v3_0".equals(tag)) {
            return new ActivityAlarmClockListV3BindingImpl(component, view);
          }
          // A wrong tag for a known layout is treated as an error and throws, instead of returning
          // null as an unknown id does.
          throw new IllegalArgumentException("The tag for activity_alarm_clock_list_v3 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYASUSFACELIST: {
          if ("layout/activity_asusface_list_0".equals(tag)) {
            return new ActivityAsusfaceListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_asusface_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOLLECTFACELIST: {
          if ("layout/activity_collect_face_list_0".equals(tag)) {
            return new ActivityCollectFaceListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_collect_face_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCROP: {
          if ("layout/activity_crop_0".equals(tag)) {
            return new ActivityCropBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_crop is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEVICELIST: {
          if ("layout/activity_device_list_0".equals(tag)) {
            return new ActivityDeviceListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETSURFACE: {
          if ("layout/activity_set_surface_0".equals(tag)) {
            return new ActivitySetSurfaceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_set_surface is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSURFACELIST: {
          if ("layout/activity_surface_list_0".equals(tag)) {
            return new ActivitySurfaceListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_surface_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWATCHFACECAMERA: {
          if ("layout/activity_watch_face_camera_0".equals(tag)) {
            return new ActivityWatchFaceCameraBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_watch_face_camera is invalid. Received: " + tag);
        }
        case  LAYOUT_ALARMLISTITEMV3: {
          if ("layout/alarm_list_item_v3_0".equals(tag)) {
            return new AlarmListItemV3BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alarm_list_item_v3 is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICELISTITEM: {
          if ("layout/device_list_item_0".equals(tag)) {
            return new DeviceListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDEVICECONFIGURE: {
          if ("layout/fragment_device_configure_0".equals(tag)) {
            return new FragmentDeviceConfigureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_device_configure is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * Multi-root lookup. Only the first view's tag is examined.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This guard runs before views[0] is read, so a null or empty array returns null instead of
    // throwing.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known id with a tagged first view still ends at return null;
      // an untagged first view throws first.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check: it turns a tag such as "layout/device_list_item_0" into
   * R.layout.device_list_item.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, so callers see one result for "no layout".
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null check, which avoids a NullPointerException for
    // unknown tags.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a missing key, so id 3 gives "deviceItem" and id 7 gives
    // null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The list holds one dependency mapper, and a new instance is created on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base adapters mapper from the androidx data binding library as this mapper's single
    // dependency.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Its entries mirror the BR constants one for one, with 0 standing for "_all". The put order
   * does not matter, because SparseArray keeps its keys sorted.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(1, "ViewModel");
      sKeys.put(0, "_all");
      sKeys.put(2, "clickListener");
      sKeys.put(3, "deviceItem");
      sKeys.put(4, "viewModel");
    }
  }

  /**
   * The keys are the same tag strings that getDataBinder compares against, and the values are
   * their resource ids. The capacity of 11 rounds up to 16 buckets with a resize threshold of 12,
   * so all 11 entries fit without rehashing.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/activity_alarm_clock_list_v3_0", com.teltario.mbsw.vivowatch_2.R.layout.activity_alarm_clock_list_v3);
      sKeys.put("layout/activity_asusface_list_0", com.teltario.mbsw.vivowatch_2.R.layout.activity_asusface_list);
      sKeys.put("layout/activity_collect_face_list_0", com.teltario.mbsw.vivowatch_2.R.layout.activity_collect_face_list);
      sKeys.put("layout/activity_crop_0", com.teltario.mbsw.vivowatch_2.R.layout.activity_crop);
      sKeys.put("layout/activity_device_list_0", com.teltario.mbsw.vivowatch_2.R.layout.activity_device_list);
      sKeys.put("layout/activity_set_surface_0", com.teltario.mbsw.vivowatch_2.R.layout.activity_set_surface);
      sKeys.put("layout/activity_surface_list_0", com.teltario.mbsw.vivowatch_2.R.layout.activity_surface_list);
      sKeys.put("layout/activity_watch_face_camera_0", com.teltario.mbsw.vivowatch_2.R.layout.activity_watch_face_camera);
      sKeys.put("layout/alarm_list_item_v3_0", com.teltario.mbsw.vivowatch_2.R.layout.alarm_list_item_v3);
      sKeys.put("layout/device_list_item_0", com.teltario.mbsw.vivowatch_2.R.layout.device_list_item);
      sKeys.put("layout/fragment_device_configure_0", com.teltario.mbsw.vivowatch_2.R.layout.fragment_device_configure);
    }
  }
}
