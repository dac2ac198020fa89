/*
 * Builds one row per family-sharing contact from FamilyShare records: an avatar, the nickname or
 * account, a red dot when the record's point flag is 1, and the update time. Callers refill it
 * with clear followed by addList, each of which calls notifyDataSetChanged. getView inflates a new
 * row on every call and alternates background colours by position.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.GetPhoto;
import com.teltario.mbsw.vivowatch_2.libs.database.FamilyShare;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;

import java.util.ArrayList;

public class FamilyAdapter extends BaseAdapter {

    private static final String TAG = "FamilyAdapter";

    private Context mContext;

    /**
     * The adapter keeps its own list and copies entries in with addAll, so later adds or removes
     * on the list passed to addList do not change the rows.
     */
    private ArrayList<FamilyShare>
            mFamilyShareList = new ArrayList<>();

    private UserConfigs
            mUserConfig = UserConfigs.getInstance();

    private final GetPhoto mGetPhoto;

    private static final String
        FAMILY_LIST = "family_list/";

    public FamilyAdapter(Context context){
        mGetPhoto = new GetPhoto(mContext);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mFamilyShareList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void clear(){
        mFamilyShareList.clear();
        notifyDataSetChanged();
    }

    public void addList(ArrayList<FamilyShare> familyShareList){

        mFamilyShareList.addAll(familyShareList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_family_list, parent, false);
        ConstraintLayout familyConstraintLayout = convertView.findViewById(R.id.family_constraint_layout);
        ImageView familyImage                   = convertView.findViewById(R.id.family_image);
        TextView familyName                     = convertView.findViewById(R.id.family_name);
        ImageView familyPoint                   = convertView.findViewById(R.id.family_point);
        TextView familyTime                     = convertView.findViewById(R.id.family_time);

        //Even row
        int backgroundColorId = R.color.family_adapter;

        //Odd row
        if(position % 2 != 0){
            // Rows alternate by index: positions 0, 2, 4 get family_adapter and 1, 3, 5 get
            // family_cancel_button.
            backgroundColorId = R.color.family_cancel_button;
        }

        //Set background color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Context.getColor exists only from API 23 (M), so older devices go through
            // Resources.getColor.
            familyConstraintLayout.setBackgroundColor(mContext.getColor(backgroundColorId));
        } else {

            familyConstraintLayout.setBackgroundColor(mContext.getResources().getColor(backgroundColorId));
        }

        FamilyShare familyShare = mFamilyShareList.get(position);

        // A null or empty nickname falls back to the account name.
        if (familyShare.mNickName == null || familyShare.mNickName.equals("")) {

            familyName.setText(familyShare.mAccount);
        } else {

            familyName.setText(familyShare.mNickName);
        }

        //Set family picture icon
        mGetPhoto.setFamilyImage(mContext, mFamilyShareList, familyShare,
                familyImage, position, FAMILY_LIST);


        //If point is 1 show red dot
        if (familyShare.mPoint == 1) {
            // Only a point of exactly 1 shows the red dot; any other value hides the view, which
            // needs no reset because every row is freshly inflated.
            familyPoint.setImageResource(R.drawable.bg_imageview_red);

        }
        else {
            familyPoint.setVisibility(View.GONE);
        }

        familyTime.setText(familyShare.mUpdateTime);

        // The spoken description reuses the name text chosen above, so it follows the same
        // nickname-or-account rule.
        familyConstraintLayout.setContentDescription(String.format(mContext.getString(R.string.family_share_contact_data_description), familyName.getText().toString()));

        return convertView;
    }
}
