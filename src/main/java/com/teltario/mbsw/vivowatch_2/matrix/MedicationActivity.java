/*
 * Lists the user's medication diary entries and opens an editor to add or change one. refresh
 * clears the container, and loadDiary queries handwriting records of the medication type, builds
 * one MedicationDiary row per record and links each row to the editor. The add button and every
 * row start the editor with the same request code. onActivityResult rebuilds the list only when
 * the editor returns RESULT_OK, so the rows on screen match the repository after each successful
 * edit.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonMedication;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.matrix.medication.MedicationDiary;
import com.teltario.mbsw.vivowatch_2.matrix.medication.MedicationEditActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class MedicationActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();
    private ImageView mBackButton = null;
    /**
     * loadDiary disables this button and tints it gray once three or more entries exist, and
     * re-enables it with a white tint otherwise.
     */
    private ImageView mAddButton = null;
    private TextView mTitle = null;
    /**
     * Holds one MedicationDiary row per stored entry. refresh empties it before each reload, so
     * rows are not added twice.
     */
    private LinearLayout mContainer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_medication_v2);

        mBackButton = (ImageView) findViewById(R.id.back_button);
        mAddButton = (ImageView) findViewById(R.id.add_button);
        mContainer = (LinearLayout) findViewById(R.id.container);
        mTitle = (TextView) findViewById(R.id.title);

        //accessibility
        mBackButton.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.return_description));
        mAddButton.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.medication_add_button_description));
        mTitle.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_medication) + MainApplication.Companion.applicationContext().getString(R.string.title_description));

        // The list is filled here once before the click listeners are attached. Later reloads
        // happen only through onActivityResult.
        refresh();

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicationActivity.this, MedicationEditActivity.class);
                // A save time of 0 goes to the editor for a new entry. Row clicks in addDiaryLink
                // instead pass the record's stored time and its data string.
                long diarySaveTime = 0;
                intent.putExtra("DiarySaveTime", diarySaveTime);
                // onActivityResult checks for 0x100. Any other request code only logs a warning.
                startActivityForResult(intent, 0x100);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from both the add button and row clicks arrive under 0x100. A cancelled or
        // failed edit leaves the current rows untouched.
        if (0x100 == requestCode) {
            if (RESULT_OK == resultCode) {
                refresh();
            }
        } else {
            Log.w(TAG, "[onActivityResult] Not supported...");
        }
    }

    private void refresh() {
        // Views are removed before loading because loadDiary only appends, and it appends one row
        // for every record returned.
        mContainer.removeAllViews();
        loadDiary();
    }

    private void loadDiary() {

        // One LayoutParams object, full width and content height, is shared by every row built in
        // the loop below.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        {
            // The query range starts on a fixed day set below, at the current time of day, and
            // ends at the moment of this call.
            Calendar startCalender = Calendar.getInstance();
            Calendar stopCalender = Calendar.getInstance();
            startCalender.set(Calendar.YEAR, 2018);
            startCalender.set(Calendar.MONTH, Calendar.JANUARY);
            startCalender.set(Calendar.DAY_OF_MONTH, 1);
            long startTime = startCalender.getTimeInMillis();
            long stopTime = stopCalender.getTime().getTime();

            HandwritingRepository handwritingRepository = new HandwritingRepository(MainApplication.Companion.applicationContext());
            // The type is matched by the enum's ordinal, so reordering HandwritingType would
            // change which records this query returns.
            HandwritingData[] handwritingData = handwritingRepository
                    .queryHandwritingDataByTypeAndTimeRange(HandwritingType.MEDICATION.ordinal(), startTime, stopTime);
            TextView txtHint = findViewById(R.id.txtHint);
            // The hint is hidden first and shown again only when the query returns null. In that
            // case the add button keeps its previous state. An empty array keeps the hint hidden,
            // adds no rows and enables the button.
            txtHint.setVisibility(View.GONE);
            if (handwritingData == null) {
                txtHint.setVisibility(View.VISIBLE);
            } else {

                // No more entries can be added once three exist
                if (handwritingData.length >=3){
                    // The limit counts every record returned for the queried range, not just the
                    // rows built below.
                    mAddButton.setEnabled(false);
                    mAddButton.setColorFilter(getResources().getColor(R.color.gray));
                }else {
                    mAddButton.setEnabled(true);
                    mAddButton.setColorFilter(getResources().getColor(R.color.white));
                }

                for (int i = 0; i < handwritingData.length; i++) {
                    JsonMedication jsonMedication = new JsonMedication(handwritingData[i].getData());

                    // Drug names are joined with newlines for the accessibility text, so [A, B, C]
                    // becomes A, newline, B, newline, C. A null or empty list yields an empty
                    // string.
                    StringBuilder stringBuilder = new StringBuilder();
                    ArrayList<String> drugs = jsonMedication.getDrugs();
                    if (drugs != null) {
                        if (drugs.size() > 0) {
                            stringBuilder.append( drugs.get(0));
                        }
                        for (int j = 1 ; j < drugs.size() ; j++){
                            stringBuilder.append("\n" +  drugs.get(j));
                        }
                    }

                    String photo =  jsonMedication.getPhoto();
                    MedicationDiary mDiaryView =
                            new MedicationDiary(MedicationActivity.this);
                    {
                        // The same time and raw data string go both to the click link and to the
                        // row through setLinkData, so the editor receives exactly what this row
                        // was built from.
                        final long diarySaveTime = handwritingData[i].getTime();
                        final String strMedicationData = handwritingData[i].getData();
                        addDiaryLink(mDiaryView, diarySaveTime, strMedicationData);

                        // setLayoutParams
                        mDiaryView.setLayoutParams(layoutParams);

                        // Set thumbnail
                        mDiaryView.setPhotoImage(photo);

                        // Set title text
                        mDiaryView.setTitleText(MedicationActivity.this, drugs);

                        // Set link data
                        mDiaryView.setLinkData(diarySaveTime, strMedicationData);

                        //accessibility
                        mDiaryView.setFocusable(true);
                        // The joined drug names fill the format placeholder in the item
                        // description string.
                        mDiaryView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.medication_item_description),
                                stringBuilder.toString()));

                        // Add
                        mContainer.addView(mDiaryView);
                    }
                }
            }
        }
    }

    /**
     * Makes a row open the editor with its record's save time and data under request code 0x100,
     * so a successful edit reloads the list through onActivityResult.
     */
    private void addDiaryLink(View vDiary, long diarySaveTime, String strMedicationData) {
        vDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicationActivity.this,
                        MedicationEditActivity.class);

                intent.putExtra("DiarySaveTime", diarySaveTime);
                intent.putExtra("DiaryData", strMedicationData);
                startActivityForResult(intent, 0x100);
            }
        });
    }
}
