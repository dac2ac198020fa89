/*
 * Sends daily step and calorie targets to the paired watch through the superclass command work. On
 * success it copies the sent values into user preferences and into the stored user record. The
 * constructor and both setters reread the paired watch's record from DailyDataRepository to fill
 * whichever target is not being changed, so every setParam call passes a full calories-and-steps
 * pair. The context and mUserConfigs set in the constructor are used by every later call.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.action;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetCalsStepsPerDayTaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetTargetPerDayWork extends SetCalsStepsPerDayTaskWork {

    private static final String TAG =
        Tag.Companion.getHEADER() + SetTargetPerDayWork.class.getSimpleName();

    //////////////// setting ////////////////
    private final Context mContext;

    //////////////// BEGIN: constructor & init ////////////////
    public SetTargetPerDayWork(final Context context)
    {
        mContext = context;

        // The global BLE manager authorises the command that the superclass sends.
        setAuth(GlobalData.getBleManager());

        // This must be assigned before the repository lookup below, which needs the paired serial
        // number. The field's null initializer runs before the constructor body, so this
        // assignment is not undone.
        mUserConfigs = UserConfigs.getInstance();

        final DailyDataRepository repo = new DailyDataRepository(mContext);
        final UserInfo02 entity = repo.queryUserInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());

        final int targetSteps = entity.getTargetSteps();
        // The record's stored targets become the initial parameters. The watch therefore receives
        // the current values unless setSteps or setCalories replaces one.
        setParam(entity.getTargetCalories(), targetSteps);
    }

    //////////////// END: constructor & init ////////////////
    //////////////// BEGIN: member function ////////////////

    public void setSteps(final int param) {

        DailyDataRepository repo = new DailyDataRepository(mContext);
        UserInfo02 entity = repo.queryUserInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());

        // setParam takes calories first, then steps. For example, setSteps(8000) with stored
        // calories 300 calls setParam(300, 8000).
        setParam(entity.getTargetCalories(), param);
    }

    public void setCalories(final int param) {

        DailyDataRepository repo = new DailyDataRepository(mContext);
        final UserInfo02 entity = repo.queryUserInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());

        // Only calories change here; steps keep the stored value. For example, setCalories(450)
        // with stored steps 6000 calls setParam(450, 6000).
        setParam(param, entity.getTargetSteps());
    }

    //////////////// END: member function ////////////////
    //////////////// BEGIN: override BasicTask ////////////////

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    public Object doInBackground()
    {
        return super.doInBackground();
    }

    @Override
    public void onPostExecute(final Object result)
    {
        super.onPostExecute(result);

        try {
            // The result must be a Boolean. A null or non-Boolean result throws, reaches the catch
            // below, and is only logged, with no toast.
            final boolean doNext_bln = (true == ((Boolean) result).booleanValue());

            if (doNext_bln) {

                // The values are read back from the superclass so that what is saved matches what
                // was sent.
                final int steps = getSteps();
                final int calories = getCalories();

                // save local shared preference
                mUserConfigs.setWatchTargetStepsPerDay(steps);
                mUserConfigs.setWatchTargetCaloriesPerDay(calories);

                // save local database

                final DailyDataRepository repo = new DailyDataRepository(mContext);
                // The record is fetched again and updated in memory. saveUserDataToDb then
                // rewrites every field, with only the two targets changed.
                UserInfo02 entity = repo.queryUserInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                entity.setTargetCalories(calories);
                entity.setTargetSteps(steps);

                final RawDataToDbController_watch02 dbController = RawDataToDbController_watch02.instance();
                dbController.saveUserDataToDb(mContext,
                        entity.getDeviceId(),
                        entity.getGender(),
                        entity.getBirthday(),
                        entity.getHeight(),
                        entity.getWeight(),
                        entity.getHand(),
                        entity.getMaxHeartRate(),
                        entity.getTargetSteps(),
                        entity.getTargetCalories()
                        );

            } else {
                Toast.makeText(mContext, "Failed.", Toast.LENGTH_SHORT).show();
            }

        }
        catch (final Exception ex) {
            // A failure while saving is only logged, so the preference values written above may
            // already have changed.
            Log.e(TAG, "[onPostExecute] ex: " + ex.toString());
        }
    }

    @Override
    public void onCancelled()
    {
        super.onCancelled();
    }

    //////////////// END: override BasicTask ////////////////

    private UserConfigs mUserConfigs = null;
}
