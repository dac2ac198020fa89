/*
 * Backs a list of family members who hold an authorization, and lets the user remove one through
 * the cloud. Entries arrive through addList and leave through clear or a successful delete. Each
 * row shows the nickname or account, a photo loaded by GetPhoto, and a delete icon. Tapping the
 * icon opens a confirm dialog whose positive button sends the cloud delete with the current user's
 * ids and the row's mUserCusId. Local entries are removed only when the JSON reply's status_code
 * is "OK"; any other reply leaves the list unchanged.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.GetPhoto;
import com.teltario.mbsw.vivowatch_2.libs.database.FamilyShare;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationAdapter extends BaseAdapter {
    private static final String TAG = FamilyAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<FamilyShare> mAuthorizationList = new ArrayList<>();
    private final GetPhoto mGetPhoto;
    private UserConfigs mUserConfig = UserConfigs.getInstance();
    /**
     * Path segment passed to GetPhoto.setFamilyImage with every row.
     */
    private static final String AUTHORIZATION_LIST = "authorization_list/";

    public AuthorizationAdapter(Context context) {
        this.mGetPhoto = new GetPhoto(mContext);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mAuthorizationList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * clear list
     */
    public void clear() {
        mAuthorizationList.clear();
        notifyDataSetChanged();
    }

    /**
     * add familyShare list
     */
    public void addList(ArrayList<FamilyShare> list) {
        // Appends rather than replaces, so call clear first to avoid repeated rows.
        mAuthorizationList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * data show
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no row carries over
        // another position's listener or color.
        final View inflate = LayoutInflater.from(mContext).inflate(R.layout.adapter_authorization_list, parent, false);

        ConstraintLayout familyList = inflate.findViewById(R.id.family_constraint_layout);
        ImageView familyHead = inflate.findViewById(R.id.family_image);
        TextView familyNickname = inflate.findViewById(R.id.family_name);
        ImageView delete = inflate.findViewById(R.id.delete_imageview);

        int colorId;
        // Rows alternate by position: 0, 2 and 4 use family_adapter, and 1, 3 and 5 use
        // family_cancel_button.
        if (position % 2 == 0) {
            colorId = R.color.family_adapter;
        } else {
            colorId = R.color.family_cancel_button;
        }
        // Context.getColor is available from API 23 (M); older devices use the Resources call
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            familyList.setBackgroundColor(mContext.getColor(colorId));
        } else {
            familyList.setBackgroundColor(mContext.getResources().getColor(colorId));
        }

        FamilyShare familyShare = mAuthorizationList.get(position);
        // A null or empty nickname falls back to the account, so the row always shows some label.
        if (familyShare.mNickName != null && !familyShare.mNickName.equals("")) {
            familyNickname.setText(familyShare.mNickName);
        } else {
            familyNickname.setText(familyShare.mAccount);
        }

        mGetPhoto.setFamilyImage(mContext, mAuthorizationList, familyShare, familyHead, position, AUTHORIZATION_LIST);

        // The listener captures this row's position. When the dialog is confirmed, that position
        // is used to read the entry from the list again.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(position);
            }
        });

        return inflate;
    }

    /**
     * dialog delete contact
     */
    private void showDeleteDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.delete_contact_permission))
                .setMessage(mContext.getString(R.string.check_delete_authorization))
                .setPositiveButton(R.string.button_confirm, (dialog, which) -> deleteAuthorizationContact(position))
                .setNegativeButton(mContext.getString(R.string.button_cancel), null);

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Looked up after show(), when the dialog window's content exists. android.R.id.message is
        // the framework's message view.
        final TextView message = dialog.getWindow().findViewById(android.R.id.message);
        message.setTextColor(mContext.getResources().getColor(R.color.dailyAvgTitle));
    }

    /**
     * cloud close contact
     */
    private void deleteAuthorizationContact(int position) {
        Log.d(TAG, "deleteAuthorizationContact: ");
        CloudApiConnector connector = new CloudApiConnector();
        // The target entry is captured before the request. The reply then matches entries by id
        // rather than by position, and positions may shift if the list changes in the meantime.
        final FamilyShare target = mAuthorizationList.get(position);
        connector.hcDeleteAuthorizationContact(mUserConfig.getUserCudId(), mUserConfig.getUserTicket()
                , target.mUserCusId, (httpStatus, onResponse) -> {
                    try {
                        Log.d(TAG, "deleteAuthorizationContact httpStatus = " + httpStatus + " onResponse = " + onResponse);
                        if (onResponse != null) {
                            JSONObject jsonObject = new JSONObject(onResponse);
                            String statusCode = jsonObject.getString("status_code");
                            // The comparison ignores case, so "ok" also counts. Any other status
                            // leaves the list as it is.
                            if ("OK".equalsIgnoreCase(statusCode)) {
                                // Removing through the iterator avoids
                                // ConcurrentModificationException. It also drops every entry that
                                // has the target id, not just the first one.
                                for (Iterator<FamilyShare> iterator = mAuthorizationList.iterator(); iterator.hasNext(); ) {
                                    final FamilyShare familyShare = iterator.next();
                                    if (familyShare.mUserCusId.equals(target.mUserCusId)) {
                                        iterator.remove();
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                        Log.d(TAG, "deleteAuthorizationContact onResponse: e = " + e);
                    }
                    // The callback is a Kotlin function type that returns Unit, so Unit.INSTANCE
                    // must be returned.
                    return Unit.INSTANCE;
                });
    }

}
