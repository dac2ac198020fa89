/*
 * Shows filtered health-record results on one shared screen. onCreate inflates the layout, builds
 * the toolbar and places a RecordDetailBase showing placeholder values in the container, then asks
 * the subclass to load data. Subclasses set the toolbar title and buttons in setToolbarBtn, read
 * the filter range from the launching intent in loadDbDataTask, and fill the inherited mDetailBase
 * in updateContentView. The range fields and the two date formats are shared state: the subclass
 * load step writes the ranges, and the fill step reads them.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.function.filter;

import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordData;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.detail.RecordDetailBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The Base class of data Filter
 * 
 */
public abstract class DataFilterActivity_Base extends AppCompatActivity {
	private final static String LOG_TAG = DataFilterActivity_Base.class.getSimpleName();	
	
	/**
	 * Category keys passed to DataFilterDialog to choose which kind of record to filter; the
	 * subclasses shown pass the BP and BG keys.
	 */
	public final static String FILTER_CATEGORY_BP = "filter_category_blood_pressure";
	public final static String FILTER_CATEGORY_BG = "filter_category_blood_glucose";
	public final static String FILTER_CATEGORY_HR = "filter_category_heart_rate";
	public final static String FILTER_CATEGORY_We = "filter_category_weight";

	RecordDetailBase mDetailBase;
	LinearLayout mDetailContainer;
	SimpleDateFormat mDateFormat, mTimeFormat;
	String DataCategory = "";
	/**
	 * Range bounds held as millisecond values; updateContentView passes them straight to
	 * mDateFormat and mTimeFormat, which accept a Number and format it as a date.
	 */
	long LongRangeDateFrom, LongRangeDateTo, LongRangeTimeFrom, LongRangeTimeTo;
	String StringRangePeriod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_detail_data);

		mDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		mTimeFormat = new SimpleDateFormat("HH:mm");

		initialToolBar();
		// The detail view must exist before loadDbDataTask runs, because the load's completion
		// calls updateContentView, which writes into mDetailBase.
		InitialDetailView();

		loadDbDataTask();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initialToolBar() {
		// View customize
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.black));

		// set icon (before setSupportActionBar(toolbar))
		toolbar.setNavigationIcon(R.drawable.component_ico_back);

		setSupportActionBar(toolbar);

		// set union btn
		ImageView toolbarBtn = (ImageView) toolbar.findViewById(R.id.toolbar_btn);
		ImageView toolbarBtn2 = (ImageView) toolbar.findViewById(R.id.toolbar_btn2);
		TextView toolbarTittle = (TextView) toolbar.findViewById(R.id.toolbar_title);

		toolbarTittle.setTextColor(Color.WHITE);
		// Default title only; setToolbarBtn runs at the end of this method and the subclasses
		// overwrite it.
		toolbarTittle.setText(getString(R.string.toolbar_title_blood_pressure));
		toolbarBtn.setImageResource(R.drawable.component_ico_add);
		toolbarBtn2.setImageResource(R.drawable.component_ico_filiter);
		// Both action buttons start hidden, so listeners a subclass attaches receive clicks only
		// once the buttons are made visible.
		toolbarBtn.setVisibility(View.GONE);
		toolbarBtn2.setVisibility(View.GONE);

		// set title and back btn
		ActionBar actionbar = getSupportActionBar();

		// getSupportActionBar returns the toolbar installed by setSupportActionBar above. Its
		// built-in title is hidden because the layout's own title TextView is used, and the up
		// arrow is routed to onOptionsItemSelected.
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		setToolbarBtn(toolbarBtn, toolbarBtn2, toolbarTittle);
	}

	protected abstract void setToolbarBtn(ImageView toolbarBtn, ImageView toolbarBtn2, TextView toolbarTittle);

	private void InitialDetailView() {
		try {
			mDetailContainer = (LinearLayout) findViewById(R.id.filter_detail_container);
			if (mDetailContainer == null) {
				LogHelper.e(LOG_TAG, "[reload] Container not found.");
			}
			mDetailContainer.removeAllViews();

			List<RecordData> mItemList = new ArrayList<RecordData>();
			List<RecordData.DetailData> mDetailData = new ArrayList<RecordData.DetailData>();
			// One placeholder row with an empty title and no details, so the list has content
			// until updateContentView clears and refills mItemList.
			mItemList.add(new RecordData(R.drawable.ico_24_bloodpressure, "", mDetailData));

			mDetailBase = new RecordDetailBase(this, mItemList);

			mDetailBase.mMainLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_daily));

			// placeholder values until the data is loaded
			mDetailBase.mTitleText.setText("--");
			mDetailBase.mAvgIcon.setImageResource(R.drawable.ico_bloodpressure_white);
			mDetailBase.mAvgValue.setText("--/--");
			mDetailBase.mAvgUnit.setText(R.string.record_unit_mmhg);
			mDetailContainer.addView(mDetailBase);

		} catch (Exception e) {
			LogHelper.e(LOG_TAG, "[InitialDetailView]" + e.toString());
		}
	}

	protected abstract void loadDbDataTask();

	protected abstract void updateContentView();

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		// The toolbar's up arrow reports as android.R.id.home and closes the screen; the call
		// still falls through to the superclass.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

}
