/*
 * Thin ViewModel that forwards family-share insert, query and delete calls to a
 * HealthDataRepository it builds itself, logging each call. Reads come back through the
 * repository's LiveData holder, which getFamilyData hands out after starting a query for the given
 * account.
 */
package com.teltario.mbsw.vivowatch_2.libs.viewModel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.teltario.mbsw.vivowatch_2.libs.room.healthData.FamilyShareEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.HealthDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.List;

public class FamilyShareViewModel extends AndroidViewModel {
    private final static String TAG = Tag.Companion.getHEADER() + FamilyShareViewModel.class.getSimpleName();
    private HealthDataRepository mFamilyShareRepository;

    public FamilyShareViewModel(Application application) {
        super(application);
        // A new repository is built for each ViewModel instance, from the Application context
        // rather than an Activity.
        mFamilyShareRepository = new HealthDataRepository(application);
    }

    public void insertFamilyData(List<FamilyShareEntity> familyShareEntity, String date) {
        Log.d(TAG, "insertFamilyData: ");
        mFamilyShareRepository.insertFamilyShareEntity(familyShareEntity, date);
    }

    public void queryFamilyData(String account) {
        Log.d(TAG, "queryFamilyData: ");
        mFamilyShareRepository.queryFamilyShareEntity(account);
    }

    /**
     * Runs the same query as queryFamilyData and then returns the repository's LiveData, so one
     * call both starts the lookup and gives the caller the holder to observe.
     */
    public MutableLiveData<List<FamilyShareEntity>> getFamilyData(String account) {
        Log.d(TAG, "getFamilyData: ");
        mFamilyShareRepository.queryFamilyShareEntity(account);
        return mFamilyShareRepository.getFamilyShareEntity();
    }

    public void deleteFamilyShareEntity(String account, String date) {
        Log.d(TAG, "deleteFamilyShareEntity: ");
        mFamilyShareRepository.deleteFamilyShareEntity(account, date);
    }

    /**
     * Unlike deleteFamilyShareEntity, which is keyed by account and date, this passes a list of
     * entities along with the account.
     */
    public void deleteAllFamilyShareEntity(String account, List<FamilyShareEntity> familyShareEntity) {
        Log.d(TAG, "deleteAllFamilyShareEntity: ");
        mFamilyShareRepository.deleteAllFamilyShareEntity(account, familyShareEntity);
    }


}
