/*
 * Shows the signed-in user's family contacts and answers their pending invitations. onCreate
 * starts the ViewModel observation and, when logged in and online, two cloud requests. The
 * contacts callback rebuilds mFamilyShareList sorted by update date with the newest first,
 * refreshes the adapter and stores the contact ids locally on a background thread. The invitations
 * callback opens one dialog per invitation, and each button passes its answer to acceptInvitation.
 * A tapped row opens FamilyPersonalActivity; when logged out, a tap on the empty-state panel opens
 * the login flow instead.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.adapter.FamilyAdapter;
import com.teltario.mbsw.vivowatch_2.libs.database.FamilyShare;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.FamilyShareEntity;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.viewModel.FamilyShareViewModel;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PrivacyPolicyActivity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListFragment extends Fragment {
    private static final String TAG = Tag.Companion.getHEADER() + FriendListFragment.class.getSimpleName();
    private Activity mActivity = null;
    private FamilyAdapter mFamilyAdapter;

    /**
     * Kept in sorted order; notifyDataSetChanged copies it into the adapter in that order, so a
     * row position is also an index into this list.
     */
    private ArrayList<FamilyShare> mFamilyShareList = new ArrayList<>();
    /**
     * Invitation strings from the latest response; acceptInvitation picks its entry using
     * mInvitationListNum.
     */
    private ArrayList<String> mInvitationList = new ArrayList<>();

    private ListView mFamilyListView;
    private ConstraintLayout mNoFamilyDataConstraintLayout;
    private TextView mNoFamilyDataTextView;
    private TextView mPleaseLogInFirstTextView;

    private UserConfigs mUserConfig = UserConfigs.getInstance();

    private List<FamilyShareEntity> mFamilyShareEntity;
    private FamilyShareViewModel mFamilyShareViewModel;
    private NetworkInfo mNetworkInfo = null;
    /**
     * Index into mInvitationList of the invitation being answered; a dialog button sets it just
     * before calling acceptInvitation.
     */
    private int mInvitationListNum;

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach: ");
        super.onAttach(context);
        // onAttach runs before onCreate, so loadDataAndUpdateView can already use mActivity for
        // system services and toasts.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        loadDataAndUpdateView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_family_list, container, false);
        initView(view);
        initListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Copies the current list into the adapter again, so rows parsed while the fragment was
        // not resumed are shown.
        notifyDataSetChanged();

        if (mFamilyAdapter.getCount() > 0) {
            mNoFamilyDataTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the invitations callback can check for null and skip opening dialogs after
        // the fragment leaves its activity.
        mActivity = null;
    }

    /**
     * Finds the views and attaches an empty adapter. When logged out, it shows the login panel
     * with its text underlined and hides the "no data" text.
     */
    private void initView(View view) {
        mNoFamilyDataConstraintLayout = view.findViewById(R.id.no_family_data_constraintlayout);
        mPleaseLogInFirstTextView = view.findViewById(R.id.please_log_in_first_textview);
        mNoFamilyDataTextView = view.findViewById(R.id.no_follower_data_textview);
        mFamilyListView = view.findViewById(R.id.friend_list_view);

        mFamilyAdapter = new FamilyAdapter(mActivity);
        mFamilyListView.setAdapter(mFamilyAdapter);

        if (!mUserConfig.getAppIsLogin()) {
            mNoFamilyDataConstraintLayout.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(getString(R.string.please_log_in_first));
            // The span runs from index 0 to the full length, so the whole message is underlined.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            mPleaseLogInFirstTextView.setText(spannableString);
            mNoFamilyDataTextView.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        // Each row passes its cus id, account, nickname and image URL. It also passes a locally
        // cached image path when the cached family list has an entry with the same account.
        mFamilyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("cusid", mFamilyShareList.get(position).mUserCusId);
                intent.putExtra("account", mFamilyShareList.get(position).mAccount);
                intent.putExtra("nickname", mFamilyShareList.get(position).mNickName);
                intent.putExtra("image_url", mFamilyShareList.get(position).mImageUrl);

                String jsonFamilyList = mUserConfig.getFamilyList();
                Log.d(TAG, "initListener: jsonFamilyList = " + jsonFamilyList);
                // An empty string means no family list is cached, so the image-path lookup is
                // skipped.
                if (!jsonFamilyList.equals("")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<FamilyShare>>() {
                    }.getType();
                    List<FamilyShare> familyShareList = new ArrayList<>();
                    familyShareList = gson.fromJson(jsonFamilyList, type);

                    // The first cached entry whose account matches is used and the loop stops; an
                    // empty path adds no extra.
                    for (int k = 0; k < familyShareList.size(); k++) {
                        if (mFamilyShareList.get(position).mAccount.equals(familyShareList.get(k).mAccount)) {
                            Log.d(TAG, "initListener: familyShareList.get(k).mImagePath = " + familyShareList.get(k).mImagePath);
                            if (!familyShareList.get(k).mImagePath.equals("")) {
                                intent.putExtra("image_path", familyShareList.get(k).mImagePath);
                            }
                            break;
                        }
                    }
                }

                intent.setClass(view.getContext(), FamilyPersonalActivity.class);
                startActivity(intent);
            }
        });

        // The panel listener is added only when logged out. The listener also finishes the host
        // activity after starting the login flow.
        if (!mUserConfig.getAppIsLogin()) {
            mNoFamilyDataConstraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG, PrivacyPolicyActivity.ENTER_PAGE_LOGIN_FAMILY);
                    intent.setClass(mActivity, PrivacyPolicyActivity.class);
                    startActivity(intent);
                    mActivity.finish();
                }
            });
        }
    }

    /**
     * Replaces the adapter contents with mFamilyShareList and redraws. onResume and the contacts
     * callback both call it.
     */
    private void notifyDataSetChanged() {
        mFamilyAdapter.clear();
        mFamilyAdapter.addList(mFamilyShareList);
        mFamilyAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the current network, starts the local-data observer and then fetches the cloud data.
     * The network requests run only when the user is logged in and a connected network exists.
     * Logged in but offline shows a toast, and logged out does nothing more.
     */
    private void loadDataAndUpdateView() {
        Log.d(TAG, "loadDataAndUpdateView: ");
        final ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which is why the
        // check below tests for null before isConnected.
        mNetworkInfo = connMgr.getActiveNetworkInfo();

        // Scoped to this fragment, and observed with the fragment as lifecycle owner, so updates
        // arrive only while it is active.
        mFamilyShareViewModel = new ViewModelProvider(this).get(FamilyShareViewModel.class);
        mFamilyShareViewModel.getFamilyData(mUserConfig.getUserCudId()).observe(this, new Observer<List<FamilyShareEntity>>() {
            @Override
            public void onChanged(List<FamilyShareEntity> familyShareEntity) {
                Log.d(TAG, "getFamilyData onChanged: familyShareEntity.size() = " + familyShareEntity.size());
                for (int num = 0; num < familyShareEntity.size(); num++) {
                    Log.d(TAG, "getFamilyData onChanged: familyShareEntity.get(" + num + ") cusid = "
                            + familyShareEntity.get(num).cusId + " user_cusid = "
                            + familyShareEntity.get(num).userCusId);
                }
                mFamilyShareEntity = familyShareEntity;
            }
        });

        if (mUserConfig.getAppIsLogin()) {
            if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                getSphereContacts();
                getInvitationContacts();
            } else {
                // when network not connected
                Toast.makeText(mActivity, getString(R.string.wifi_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a progress mask and then requests the contacts. The finally block hides the mask after
     * a null response, a non-OK status, a JSON error or success alike.
     */
    private void getSphereContacts() {
        Log.d(TAG, "getSphereContacts: ");
        BasicTaskManager.DefaultProgressMask loadingMask = new BasicTaskManager.DefaultProgressMask(mActivity, SerialTaskManager.getInstance(), null);
        loadingMask.showProgressMask();

        CloudApiConnector connector = new CloudApiConnector();
        connector.hcGetSphereContacts(mUserConfig.getUserCudId(), mUserConfig.getUserTicket(), (httpStatus, response) -> {
            try {
                Log.d(TAG, "getSphereContacts httpStatus = " + httpStatus + " onResponse: " + response);
                // A null response leaves the list as it was.
                if (response != null) {
                    // The list is cleared before the status is checked, so a non-OK reply leaves
                    // it empty without refreshing the adapter.
                    mFamilyShareList.clear();

                    JSONObject familyObject = new JSONObject(response);
                    if ("OK".equalsIgnoreCase(familyObject.getString("status_code"))) {
                        JSONArray sphereContacts = familyObject.getJSONArray("sphere_contacts");

                        for (int i = 0; i < sphereContacts.length(); i++) {
                            JSONObject item = sphereContacts.getJSONObject(i);
                            String cusId = item.getString("user_cusid");
                            String userAccount = item.getString("user_account");
                            String userImage = item.getString("user_image");
                            String userNickName = item.getString("user_nickname");
                            String userUpdateTime = item.getString("user_updatetime");

                            FamilyShare familyShare = new FamilyShare();
                            familyShare.mUserCusId = cusId;
                            familyShare.mAccount = userAccount;
                            familyShare.mImageUrl = userImage;
                            familyShare.mNickName = userNickName;
                            familyShare.mPoint = 0;

                            // These defaults are used for the sort comparison only when the
                            // contact has no update time.
                            int year = 1970, month = 0, day = 1;

                            if (!userUpdateTime.equals("")) {  //While userUpdateTime has value
                                // The first space-separated token is read as month/day/year:
                                // ymd[0] is the month, ymd[1] the day and ymd[2] the year.
                                String date = userUpdateTime.split(" ")[0];
                                String[] ymd = date.split("/");
                                year = Integer.parseInt(ymd[2]);
                                month = Integer.parseInt(ymd[0]);
                                day = Integer.parseInt(ymd[1]);

                                // Only the month and day are kept as zero-padded "MM/dd" text. The
                                // year goes into mYear so that the sort below can rebuild a full
                                // date.
                                familyShare.mUpdateTime = String.format(Locale.getDefault(), "%02d/%02d", month, day);
                                familyShare.mYear = Integer.parseInt(ymd[2]);
                            } else { //While userUpdateTime is empty, Keep this string
                                // An empty time stays empty, and the sort treats that as the
                                // marker for contacts without a date.
                                familyShare.mUpdateTime = userUpdateTime;
                            }

                            // Sort the list in descending order
                            if (mFamilyShareList.size() == 0) {
                                // The first contact is added directly; every later one passes the
                                // duplicate check first.
                                mFamilyShareList.add(familyShare);
                            } else {
                                // A contact whose cus id is already present is dropped, so the
                                // first copy in the response wins.
                                if (!checkDuplicate(familyShare)) {
                                    boolean checkIsBigger = false; //True means that the date now is bigger than the date in the list
                                    // The loop inserts the new contact before the first entry with
                                    // an older or equal date, or before the first entry without a
                                    // date. For example, a new contact dated later than list[0]
                                    // lands at index 0.
                                    for (int k = 0; k < mFamilyShareList.size(); k++) {
                                        Calendar nowC = Calendar.getInstance();
                                        nowC.clear();
                                        nowC.set(year, month - 1, day, 0, 0, 0);

                                        if (!mFamilyShareList.get(k).mUpdateTime.equals("")) {
                                            String[] ymd2 = mFamilyShareList.get(k).mUpdateTime.split("/");
                                            Calendar pastC = Calendar.getInstance();
                                            pastC.clear();
                                            // The comparison date is rebuilt from the "MM/dd" text
                                            // plus mYear. The month is reduced by one because
                                            // Calendar months count from zero.
                                            pastC.set(mFamilyShareList.get(k).mYear, Integer.parseInt(ymd2[0]) - 1, Integer.parseInt(ymd2[1]), 0, 0, 0);

                                            // Using >= puts a contact whose date equals an
                                            // existing one ahead of it, so among ties the
                                            // later-parsed contact comes first.
                                            if ((nowC.getTimeInMillis()) >= (pastC.getTimeInMillis())) {
                                                mFamilyShareList.add(k, familyShare);
                                                checkIsBigger = true;
                                                break;
                                            }
                                        } else {
                                            mFamilyShareList.add(k, familyShare);
                                            checkIsBigger = true;
                                            break;
                                        }
                                    }
                                    // No entry had an older date or was undated, so the new
                                    // contact is the oldest so far and goes at the end.
                                    if (!checkIsBigger) { //While the date now is the smallest
                                        mFamilyShareList.add(familyShare);
                                    }
                                }
                            }
                        }

                        // After parsing the response, if data exists then update view
                        notifyDataSetChanged();
                        // The "no data" text is hidden only when at least one row exists; an empty
                        // result leaves its visibility as it was.
                        if (mFamilyAdapter.getCount() > 0) {
                            mNoFamilyDataTextView.setVisibility(View.GONE);
                        }

                        // Runs after the list is fully built, so the stored ids match the rows
                        // shown.
                        insertFamilyData();
                    } else {
                        Log.d(TAG, "getSphereContacts: status is not OK");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "getSphereContacts onResponse: e = " + e);
            } finally {
                loadingMask.hideProgressMask();
            }

            // The callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
    }

    /**
     * Fetches pending invitations without a progress mask and hands them to showInvitationDialog.
     */
    private void getInvitationContacts() {
        Log.d(TAG, "getInvitationContacts: ");
        CloudApiConnector connector = new CloudApiConnector();
        connector.hcGetInvitationContacts(mUserConfig.getUserCudId(), mUserConfig.getUserTicket(), (httpStatus, response) -> {
            try {
                Log.d(TAG, "getInvitationContacts httpStatus = " + httpStatus + " onResponse = " + response);
                if (response != null) {
                    // Cleared before parsing, so the list holds only the strings from this
                    // response.
                    mInvitationList.clear();

                    JSONObject familyObject = new JSONObject(response);
                    if ("OK".equalsIgnoreCase(familyObject.getString("status_code"))) {
                        JSONArray invitationContacts = familyObject.getJSONArray("invitation_contacts");

                        for (int i = 0; i < invitationContacts.length(); i++) {
                            String item = invitationContacts.getString(i);
                            mInvitationList.add(item);
                        }

                        // One dialog is shown per invitation, stacked in list order. A fragment
                        // detached meanwhile shows none; the screen asks again when it reopens.
                        if (mActivity != null) {
                            showInvitationDialog(mInvitationList);
                        }
                    } else {
                        Log.d(TAG, "getInvitationContacts: status is not OK");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "getInvitationContacts onResponse: e = " + e);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Builds and shows one dialog per invitation string. The message shows the text before the
     * first '@', or the whole string when there is none.
     */
    private void showInvitationDialog(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            mInvitationListNum = i;
            // A new final copy is made on each pass, so each dialog's buttons keep their own index
            // even though mInvitationListNum ends at the last index.
            final int invitationIndex = i;
            String value = list.get(i);
            String[] splitText = value.split("@");

            AlertDialog alertDialog = new AlertDialog.Builder(mActivity).
                setTitle(getString(R.string.new_invitation)).
                setMessage(String.format(getString(R.string.add_you_invitation), splitText[0])
                        + "\n\n" + getString(R.string.add_you_invitation_privacy)).
                setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Answer the invitation this dialog was shown for
                        mInvitationListNum = invitationIndex;
                        acceptInvitation(1);
                    }
                }).
                setNegativeButton(getString(R.string.reject_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mInvitationListNum = invitationIndex;
                        // Passes 0 for reject, while the confirm button passes 1.
                        acceptInvitation(0);
                    }
                }).
                create();

            alertDialog.show();

            // The dialog's window and message view exist only after show(), so the colour is set
            // afterwards.
            TextView textView = (TextView) alertDialog.getWindow().findViewById(android.R.id.message);
            textView.setTextColor(getResources().getColor(R.color.dailyAvgTitle));
        }
    }

    /**
     * Sends the answer for the invitation at mInvitationListNum, with the status value passed in
     * by the dialog button. A JSON error is only logged.
     */
    public void acceptInvitation(int status) {
        CloudApiConnector connector = new CloudApiConnector();
        connector.hcAcceptInvitation(mUserConfig.getUserCudId(), mUserConfig.getUserTicket(), mInvitationList.get(mInvitationListNum), status, (httpStatus, response) -> {
            try {
                Log.d(TAG, "acceptInvitation httpStatus = " + httpStatus + " onResponse = " + response);
                if (response != null) {
                    JSONObject invitationObject = new JSONObject(response);
                    // The status is read but not acted on
                    "OK".equalsIgnoreCase(invitationObject.getString("status_code"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "acceptInvitation onResponse: e = " + e);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Builds one record per contact that pairs the user's own cus id with that contact's cus id.
     * The records are handed to the ViewModel on a new thread, away from the main thread.
     */
    private void insertFamilyData() {
        new Thread(new Runnable() {
            public void run() {
                List<FamilyShareEntity> familyShareEntities = new ArrayList<>();
                for (int k = 0; k < mFamilyShareList.size(); k++) {
                    familyShareEntities.add(new FamilyShareEntity(mUserConfig.getUserCudId(), mFamilyShareList.get(k).mUserCusId));
                }
                mFamilyShareViewModel.insertFamilyData(familyShareEntities, mUserConfig.getUserCudId());
            }
        }).start();
    }

    /**
     * Compares by mUserCusId only, with a linear scan over the current list.
     */
    private boolean checkDuplicate(FamilyShare familyShare) {
        for (FamilyShare share : mFamilyShareList) {
            if (familyShare.mUserCusId.equals(share.mUserCusId)) {
                return true;
            }
        }
        return false;
    }
}
