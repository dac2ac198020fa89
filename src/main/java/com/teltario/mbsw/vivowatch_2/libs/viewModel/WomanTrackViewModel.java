/*
 * Turns plain string lists from callers into WomanTrackEntity and WomanSettingsEntity objects and
 * passes them to a HealthDataRepository for insert, query and delete. Each repository call uses
 * the fixed key "1" for track data and 1 for settings, never a value from the caller. Reads
 * surface through the repository's LiveData holders, which the get methods return after issuing a
 * query.
 */
package com.teltario.mbsw.vivowatch_2.libs.viewModel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.teltario.mbsw.vivowatch_2.libs.room.healthData.HealthDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanSettingsEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanTrackEntity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.List;

public class WomanTrackViewModel extends AndroidViewModel {

    private final static String TAG = Tag.Companion.getHEADER() + WomanTrackViewModel.class.getSimpleName();
    private HealthDataRepository mWomanTrackRepository;

    public WomanTrackViewModel(Application application) {
        super(application);
        mWomanTrackRepository = new HealthDataRepository(application);
    }

    /**
     * Each string becomes one WomanTrackEntity under the key "1". An empty list yields an empty
     * entity list, which is still passed to the repository.
     */
    public void insertWomanTrackData(List<String> womanTrackData) {
        Log.d(TAG, "insertWomanTrackData: ");
        List<WomanTrackEntity> womanTrackEntities = new ArrayList<>();
        for (int i = 0; i < womanTrackData.size(); i++) {
            womanTrackEntities.add(new WomanTrackEntity("1", womanTrackData.get(i)));
        }
        mWomanTrackRepository.insertWomanTrackEntity(womanTrackEntities, "1");
    }

    /**
     * Only the first eleven strings are used, in order, as the settings fields. A list shorter
     * than eleven throws IndexOutOfBoundsException from get, and any further elements are ignored.
     */
    public void insertWomanSettingsData(List<String> womanTrackData) {
        Log.d(TAG, "insertWomanSettingsData: ");
        List<WomanSettingsEntity> womanSettingsEntities = new ArrayList<>();
        womanSettingsEntities.add(new WomanSettingsEntity(1, womanTrackData.get(0), womanTrackData.get(1), womanTrackData.get(2), womanTrackData.get(3),
                womanTrackData.get(4), womanTrackData.get(5), womanTrackData.get(6), womanTrackData.get(7),
                womanTrackData.get(8), womanTrackData.get(9), womanTrackData.get(10)));
        mWomanTrackRepository.insertWomanSettingsEntity(womanSettingsEntities, 1);
    }

    public void queryWomanTrackData() {
        Log.d(TAG, "queryWomanTrackData: ");
        mWomanTrackRepository.queryAllWomanTrackEntity("1");
    }

    /**
     * Starts the track query for the fixed key and then returns the repository's track LiveData,
     * combining queryWomanTrackData with the getter in one call.
     */
    public MutableLiveData<List<WomanTrackEntity>> getWomanTrackData() {
        Log.d(TAG, "getWomanTrackData: ");
        mWomanTrackRepository.queryAllWomanTrackEntity("1");
        return mWomanTrackRepository.getWomanTrackEntity();
    }

    public void querySettingData() {
        Log.d(TAG, "querySettingData: ");
        mWomanTrackRepository.queryWomanSettingsEntity(1);
    }

    /**
     * Same pattern as getWomanTrackData, but for settings under the integer key 1.
     */
    public MutableLiveData<List<WomanSettingsEntity>> getWomanSettingsData() {
        Log.d(TAG, "getWomanSettingsData: ");
        mWomanTrackRepository.queryWomanSettingsEntity(1);
        return mWomanTrackRepository.getWomanSettingsEntity();
    }


    /**
     * Builds the entities exactly as insertWomanTrackData does, then forwards them together with
     * the fixed key "1" and the caller's account.
     */
    public void deleteWomanTrack(String account, List<String> womanTrackData) {
        Log.d(TAG, "deleteWomanTrack: ");
        List<WomanTrackEntity> womanTrackEntities = new ArrayList<>();
        for (int i = 0; i < womanTrackData.size(); i++) {
            womanTrackEntities.add(new WomanTrackEntity("1", womanTrackData.get(i)));
        }
        mWomanTrackRepository.deleteWomanTrackEntity("1", account, womanTrackEntities);
    }

    /**
     * Builds the entities the same way as deleteWomanTrack, but the repository receives the
     * minDate and maxDate bounds instead of an account.
     */
    public void deleteWomanTrackRange(String minDate, String maxDate, List<String> womanTrackData) {
        Log.d(TAG, "deleteWomanTrackRange: ");
        List<WomanTrackEntity> womanTrackEntities = new ArrayList<>();
        for (int i = 0; i < womanTrackData.size(); i++) {
            womanTrackEntities.add(new WomanTrackEntity("1", womanTrackData.get(i)));
        }
        mWomanTrackRepository.deleteWomanTrackRangeEntity("1", minDate, maxDate, womanTrackEntities);
    }


}
