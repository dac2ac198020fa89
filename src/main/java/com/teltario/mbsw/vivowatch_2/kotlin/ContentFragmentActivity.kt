/*
 * Shows one kind of health record as an endless ViewPager2 of dated pages. Page 0 is the current
 * day, week, month or year, and each higher position is one period further back. onCreate reads
 * the tab type, content type and start page from the intent extras, then builds the tabs, title
 * bar and FragmentStateAdapter before jumping to that page. createFragment combines the shared
 * showMode (the selected tab) with the page position to produce a midnight timestamp and a
 * matching fragment class. Tab changes, the arrow buttons and the date picker move between pages
 * by rewriting currentPosition and the pager's current item, and fragments push their heading back
 * through setFragmentTitle.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import android.app.DatePickerDialog
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.View.OnClickListener
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity
import com.teltario.mbsw.vivowatch_2.matrix.PulseO2InfoActivity
import com.teltario.mbsw.vivowatch_2.matrix.TargetActivity
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingBloodGlucoseEditorActivity
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingBloodPressureEditorActivity
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingWeightEditorActivity
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyActivityContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyBloodPressureContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyBloodSugarContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyCaloriesContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyEcgContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyHeartRateContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyHrvContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyPttContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyPulseO2XContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailySleepContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyStepContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.MonthlyWeightContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyActivityContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyBloodPressureContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyBloodSugarContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyCaloriesContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyHeartRateContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyHrvContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyPttContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyPulseO2XContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklySleepContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyStepContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyWeightContentFragment
import com.teltario.mbsw.vivowatch_2.matrix.record.content.YearlyWeightContentFragment
import com.teltario.mbsw.vivowatch_2.utils.CheckUtils
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR

class ContentFragmentActivity : BaseActivity(), OnClickListener {
  // tabType
  enum class TabType {
    /**
     * DAILY_WEEKLY shows daily and weekly tabs and makes the date text open a date picker;
     * WEEKLY_MONTHLY_YEARLY shows three tabs and always pages weight fragments, whatever the
     * content type.
     */
    TAB_TYPE_DAILY_WEEKLY, TAB_TYPE_WEEKLY_MONTHLY_YEARLY
  }

  /**
   * Sent as the info_type extra, so PulseO2InfoActivity can tell whether the pulse O2 or the sleep
   * button opened it.
   */
  enum class InfoType {
    TITLE_PULSE_O2, TITLE_SLEEP
  }

  /**
   * Selects the title, the toolbar button, the fragment classes, the screen orientation and the
   * notification cancelled in onResume.
   */
  enum class ContentType {
    CONTENT_TYPE_PTT, CONTENT_TYPE_HEART, CONTENT_TYPE_BLOOD_OXYGEN,
    CONTENT_TYPE_RELAX_INDEX, CONTENT_TYPE_STEP, CONTENT_TYPE_SLEEP,
    CONTENT_TYPE_ACTIVITY, CONTENT_TYPE_CALORIES, CONTENT_TYPE_ECG,
    CONTENT_TYPE_BLOOD_SUGAR, CONTENT_TYPE_WEIGHT, CONTENT_TYPE_BLOOD_PRESSURE
  }

  /**
   * Page count returned by getItemCount; page 0 is the current period and every higher index is
   * older.
   */
  private var MAX_PAGE_SIZE = 10000 * 3

  private lateinit var mTabLayout: TabLayout

  private lateinit var viewPager: ViewPager2

  /**
   * The values are 0/1 for daily/weekly in the daily-weekly layout and 0/1/2 for
   * weekly/monthly/yearly in the other layout; createFragment reads this for every page it builds.
   */
  private var showMode // index of the selected tab
          = 0
  private lateinit var datetimeTextView: TextView
  private lateinit var preImage: ImageView
  private lateinit var nextImage: ImageView
  private var mTabType = TabType.TAB_TYPE_DAILY_WEEKLY
  private var mContentType = ContentType.CONTENT_TYPE_STEP

  /**
   * Nullable so the back-press callback can drop the reference.
   */
  private var mFragmentAdapter: FragmentStateAdapter? = null
  /**
   * Last page shown, kept up to date by the page callback; it is a day index in daily mode and a
   * week index in weekly mode.
   */
  private var currentPosition = 0
  /**
   * Request code matched in onRequestPermissionsResult.
   */
  private val REQ_PERMIT_BACKGROUND_LOCATION = 17
  private lateinit var mTabSelectedListener: OnTabSelectedListener

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
      // The three extras are cast without defaults, so the caller must supply tab_type,
      // content_type and current_pos.
      mTabType = intent.extras?.get("tab_type") as TabType
      mContentType = intent.extras?.get("content_type") as ContentType
      val position = intent.extras?.get("current_pos") as Int
    Log.d(TAG, "tab_type: " + intent.extras?.get("tab_type"))
    Log.d(TAG, "content_type: " + intent.extras?.get("content_type"))

    // 返回事件
    onBackPressedDispatcher.addCallback(this, object:OnBackPressedCallback(true){
      // Back press clears the per-day info held by ContentDate and detaches and drops the adapter
      // before finishing.
      override fun handleOnBackPressed() {
        ContentDate.removeAllDaysInfo()
        viewPager.adapter = null
        mFragmentAdapter = null
        finish()
      }
    })

    setContentView(R.layout.content_fragment_activity)
    datetimeTextView = findViewById(R.id.textview_datetime)
    // Only the daily/weekly layout lets the date text open the date picker.
    if (mTabType == TabType.TAB_TYPE_DAILY_WEEKLY) {
      datetimeTextView.setOnClickListener(this)
    }
    viewPager = findViewById(R.id.view_pager2)
    preImage = findViewById(R.id.imageView_calendarIcon_Left)
    preImage.setOnClickListener(this)
    nextImage = findViewById(R.id.imageView_calendarIcon_Right)
    nextImage.setOnClickListener(this)
    mTabLayout = findViewById(R.id.tab_layout)

    // ECG gets no tabs, so showMode stays 0 and only daily ECG pages are built. The empty listener
    // still has to be assigned, because onDestroy removes mTabSelectedListener and a lateinit must
    // be set on every path.
    if (mContentType != ContentType.CONTENT_TYPE_ECG) {
      initTabs()
    }
    else {
      mTabLayout.visibility = View.GONE
      mTabSelectedListener = object : OnTabSelectedListener {
        override fun onTabReselected(tab: Tab) {}
        override fun onTabSelected(tab: Tab) {}
        override fun onTabUnselected(tab: Tab) {}

      }
    }

    // 初始化標題區
    initTitleBar()

    // fragment Adapter
    initFragmentAdapter()
    viewPager.adapter = mFragmentAdapter

    // 狀態改變時
    viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        Log.d(TAG, "selected position: $position")
        // currentPosition mirrors the visible page; tab switching and the date picker both start
        // from it.
        currentPosition = position
      }
    })
    // Jumps without smooth scrolling, so the pages between are not scrolled through.
    viewPager.setCurrentItem(position, false)
    extraTasks()
  }

  override fun onResume() {
    super.onResume()
    // Cancels the notification posted under the id paired with this content type whenever the
    // screen is shown; any other type cancels nothing.
    when (mContentType) {
      ContentType.CONTENT_TYPE_PTT -> {
        val mNM =
          applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNM.cancel(3)
      }
      ContentType.CONTENT_TYPE_BLOOD_OXYGEN -> {
        val mNMB =
          applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNMB.cancel(6)
      }
      ContentType.CONTENT_TYPE_ACTIVITY -> {
        val mNM2 =
          applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNM2.cancel(8)
      }
      else -> {}
    }
  }

  override fun onPause() {
    super.onPause()
    Log.d(TAG, "onPause")
    when (mContentType) {
      ContentType.CONTENT_TYPE_PTT -> {
      }
      ContentType.CONTENT_TYPE_BLOOD_OXYGEN -> {
      }
      else -> {}
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    Log.d(TAG, "onDestroy")
    // Relies on both onCreate branches having assigned mTabSelectedListener.
    mTabLayout.removeOnTabSelectedListener(mTabSelectedListener)
    mTabLayout.removeAllTabs()
    preImage.setOnClickListener(null)
    nextImage.setOnClickListener(null)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int, permissions: Array<String>,
    grantResults: IntArray
  ) {
    // Location updates start only when this request code returns with its first result granted; an
    // empty result array, as when the request is cancelled, starts nothing.
    if (requestCode == REQ_PERMIT_BACKGROUND_LOCATION) {
      if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        MyLocationManager.getInstance(this).startLocationUpdates()
      }
    }
  }

  override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
    // The up arrow finishes directly, without the ContentDate cleanup done by the back-press
    // callback; the item is still passed on to super.
    if (menuItem.itemId == android.R.id.home) {
      finish()
    }
    return super.onOptionsItemSelected(menuItem)
  }

  // left arrow pressed
  // right arrow pressed
  // set title clicked
  override fun onClick(v: View) {
    Log.d(
      TAG,
      "click : " + v.id
    )
    when (v.id) {
      R.id.imageView_calendarIcon_Left -> {
        Log.d(
          TAG,
          "click previous"
        )
        // Positions count backward in time, so the left arrow moves one page older: in daily mode,
        // page 2 (two days back) becomes page 3.
        viewPager.setCurrentItem((viewPager.currentItem + 1))
      }
      R.id.imageView_calendarIcon_Right -> {
        Log.d(
          TAG,
          "click next"
        )
        // The right arrow moves one page newer. ViewPager2 keeps the index within 0..itemCount-1,
        // so on page 0 the pager stays put.
        viewPager.setCurrentItem((viewPager.currentItem - 1))
      }
      R.id.textview_datetime -> {
        Log.d(
          TAG,
          "click showDatePicker"
        )
        showDatePicker(v)
      }
    }
  }

  // 初始化標籤標籤(Daily Weekly Monthly Yearly)
  private fun addTabs() {
    // Tab positions equal the showMode values read in createFragment. The first tab is added
    // already selected before initTabs registers its listener, so this initial selection triggers
    // no rebuild and showMode keeps its starting 0.
    if (mTabType == TabType.TAB_TYPE_WEEKLY_MONTHLY_YEARLY) {
      var newTab = mTabLayout.newTab()
      newTab.setText(resources.getString(R.string.tab_host_weekly))
      mTabLayout.addTab(newTab, 0, true)
      newTab = mTabLayout.newTab()
      newTab.setText(resources.getString(R.string.tab_host_monthly))
      mTabLayout.addTab(newTab, 1, false)
      newTab = mTabLayout.newTab()
      newTab.setText(resources.getString(R.string.tab_host_yearly))
      mTabLayout.addTab(newTab, 2, false)
    } else {
      var newTab = mTabLayout.newTab()
      newTab.setText(resources.getString(R.string.tab_host_daily))
      mTabLayout.addTab(newTab, 0, true)
      newTab = mTabLayout.newTab()
      newTab.setText(resources.getString(R.string.tab_host_weekly))
      mTabLayout.addTab(newTab, 1, false)
    }
  }

  private fun initTitleBar() {
    when (mContentType) {
      ContentType.CONTENT_TYPE_PTT -> {
        // The PTT title depends on CheckUtils.isECGVersion(): it is the handwritten blood pressure
        // title when that returns true, and the toolbar blood pressure title otherwise.
        if (CheckUtils.isECGVersion()) {
          this@ContentFragmentActivity.title = getString(R.string.hand_bp_title)
        } else {
          this@ContentFragmentActivity.title =
            getString(
              R.string.toolbar_title_blood_pressure
            )
        }
      }
      ContentType.CONTENT_TYPE_HEART -> this@ContentFragmentActivity.title =
        getString(
          R.string.toolbar_title_heart_rate
        )
      ContentType.CONTENT_TYPE_BLOOD_OXYGEN -> {
        this@ContentFragmentActivity.title =
          getString(R.string.toolbar_title_spo2)
        // Slot 0 of the title bar gets an info icon that opens PulseO2InfoActivity with the pulse
        // O2 info type.
        setFunctionButtonEnable(
          0, R.drawable.info, true,
          object : OnClickListener {
            override fun onClick(view: View) {
              val intent = Intent()
              intent.setClass(view.context, PulseO2InfoActivity::class.java)
              intent.putExtra(
                "info_type",
                InfoType.TITLE_PULSE_O2
              )
              startActivity(intent)
            }
          })
      }
      ContentType.CONTENT_TYPE_RELAX_INDEX -> this@ContentFragmentActivity.title =
        getString(R.string.toolbar_title_hrv)
      ContentType.CONTENT_TYPE_SLEEP -> {
        this@ContentFragmentActivity.title =
          getString(R.string.toolbar_title_sleep)
        // The sleep info button is added only when the paired watch's model id differs from this
        // literal; otherwise the title bar gets no function button.
        if (!UserConfigs.getInstance().pairedWatchModelId.equals("HC-A04")) {
          setFunctionButtonEnable(
            0, R.drawable.info, true,
            object : OnClickListener {
              override fun onClick(view: View) {
                val intent = Intent()
                intent.setClass(view.context, PulseO2InfoActivity::class.java)
                intent.putExtra(
                  "info_type",
                  InfoType.TITLE_SLEEP
                )
                startActivity(intent)
              }
            })
        }
      }
      ContentType.CONTENT_TYPE_ACTIVITY -> {
        this@ContentFragmentActivity.title =
          getString(R.string.toolbar_title_exercise)
      }
      ContentType.CONTENT_TYPE_CALORIES -> {
        this@ContentFragmentActivity.title =
          getString(R.string.toolbar_title_Calories)
        // Calories and steps share the target icon, and both open TargetActivity.
        setFunctionButtonEnable(
          0, R.drawable.component_ico_target, true,
          object : OnClickListener {
            override fun onClick(view: View) {
              val intent = Intent()
              intent.setClass(view.context, TargetActivity::class.java)
              startActivity(intent)
            }
          })
      }
      ContentType.CONTENT_TYPE_ECG -> {
        this@ContentFragmentActivity.title = getString(R.string.title_bar_ECG)
      }
      ContentType.CONTENT_TYPE_BLOOD_SUGAR -> {
        this@ContentFragmentActivity.title =
          getString(R.string.toolbar_title_blood_glucose)
        // Blood sugar, weight and blood pressure each get an add icon that opens the matching
        // handwriting editor activity.
        setFunctionButtonEnable(
          0, R.drawable.component_ico_add, true,
          object : OnClickListener {
            override fun onClick(view: View) {
              val intent = Intent()
              intent.setClass(
                view.context,
                HandwritingBloodGlucoseEditorActivity::class.java
              )
              startActivity(intent)
            }
          })
      }
      ContentType.CONTENT_TYPE_WEIGHT -> {
        this@ContentFragmentActivity.title =
          getString(R.string.toolbar_title_weight)
        setFunctionButtonEnable(
          0, R.drawable.component_ico_add, true,
          object : OnClickListener {
            override fun onClick(view: View) {
              val intent = Intent()
              intent.setClass(view.context, HandwritingWeightEditorActivity::class.java)
              startActivity(intent)
            }
          })
      }
      ContentType.CONTENT_TYPE_BLOOD_PRESSURE -> {
        this@ContentFragmentActivity.title = getString(R.string.hand_bp_title)
        setFunctionButtonEnable(
          0, R.drawable.component_ico_add, true,
          object : OnClickListener {
            override fun onClick(view: View) {
              val intent = Intent()
              intent.setClass(
                view.context,
                HandwritingBloodPressureEditorActivity::class.java
              )
              startActivity(intent)
            }
          })
      }
      else -> {
        this@ContentFragmentActivity.title =
          getString(R.string.toolbar_title_Step)
        setFunctionButtonEnable(
          0, R.drawable.component_ico_target, true,
          object : OnClickListener {
            override fun onClick(view: View) {
              val intent = Intent()
              intent.setClass(view.context, TargetActivity::class.java)
              startActivity(intent)
            }
          })
      }
    }
  }

  private fun initTabs() {
    addTabs()
    mTabSelectedListener = object : OnTabSelectedListener {
      override fun onTabSelected(tab: Tab) {
        Log.i(
          TAG,
          "onTabSelected: " + tab.position + " " + tab.text + " showMode = " + showMode
        )
        val mode = tab.position //0為daily mode, 1 為 weekly mode
        // Acts only when the tab actually changes. Setting the adapter to null and back makes the
        // pager rebind its pages, which are then built from the new showMode. In the
        // weekly/monthly/yearly layout no position is recomputed.
        if (showMode != mode) {
          showMode = mode
          viewPager.adapter = null //disable pager event
          viewPager.adapter = mFragmentAdapter
          if (mTabType == TabType.TAB_TYPE_DAILY_WEEKLY) {
            //daily mode
            if (showMode == 0) {
              Log.d(TAG, "currentPosition: $currentPosition")
              if (currentPosition > 0) {
                // Weekly to daily: the week index times 7 gives days back, so week 2 opens the
                // page 14 days back. Page 0 is left as it is.
                viewPager.setCurrentItem(currentPosition * 7, false)
              }
            }  //weekly mode
            else {
              // Daily to weekly: the day's page becomes the week that holds it. For example, with
              // Sunday-first weeks and today a Wednesday (daysIntoWeek 3), day 10 back gives
              // (10+6-3)/7 = 1.
              currentPosition = weekOfDay(currentPosition)
              viewPager.setCurrentItem(currentPosition, false)
            }
          }
        }
      }

      override fun onTabReselected(tab: Tab) {}
      override fun onTabUnselected(tab: Tab) {}
    }
    mTabLayout.addOnTabSelectedListener(mTabSelectedListener)
  }

  private fun initFragmentAdapter() {
    mFragmentAdapter = object : FragmentStateAdapter(this@ContentFragmentActivity) {
      override fun createFragment(position: Int): Fragment {
        Log.d(TAG, "createFragment position: $position")
        var fragment: Fragment
        // Builds today's midnight in the default time zone: milliseconds are cleared, then the
        // six-argument Calendar.set zeroes hour, minute and second.
        val calendar = Calendar.getInstance()
        calendar.clear(MILLISECOND)
        calendar[calendar[YEAR], calendar[MONTH], calendar[DAY_OF_MONTH], 0, 0] = 0
        // Set on every page creation: PTT and blood oxygen pages follow the sensor orientation,
        // and every other type is locked to portrait.
        requestedOrientation =
          if (mContentType == ContentType.CONTENT_TYPE_PTT || mContentType == ContentType.CONTENT_TYPE_BLOOD_OXYGEN) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        when (mTabType) {
          // Position counts back in the selected period, so page 3 is 3 weeks (21 days), 3 months
          // or 36 months before today.
          TabType.TAB_TYPE_WEEKLY_MONTHLY_YEARLY -> when (showMode) { //Weekly
            1 -> {
              //Monthly
              calendar.add(MONTH, -position)
              fragment = MonthlyWeightContentFragment()
            } //Yearly
            2 -> {
              calendar.add(MONTH, -position * 12)
              fragment = YearlyWeightContentFragment()
            }
            else -> {
              calendar.add(DAY_OF_MONTH, -position * 7)
              fragment = WeeklyWeightContentFragment()
            }
          }
          else -> {
            // Weekly pages step back 7 days per position and daily pages step back one day. Types
            // without a case here, such as weight, get step fragments. ECG has only a daily case,
            // since its tabs are hidden and showMode stays 0.
            if (showMode == 1) { //Weekly
              calendar.add(DAY_OF_MONTH, -position * 7)
              fragment = when (mContentType) {
                ContentType.CONTENT_TYPE_PTT -> WeeklyPttContentFragment()
                ContentType.CONTENT_TYPE_HEART -> WeeklyHeartRateContentFragment()
                ContentType.CONTENT_TYPE_BLOOD_OXYGEN -> WeeklyPulseO2XContentFragment()
                ContentType.CONTENT_TYPE_RELAX_INDEX -> WeeklyHrvContentFragment()
                ContentType.CONTENT_TYPE_SLEEP -> WeeklySleepContentFragment()
                ContentType.CONTENT_TYPE_ACTIVITY -> WeeklyActivityContentFragment()
                ContentType.CONTENT_TYPE_CALORIES -> WeeklyCaloriesContentFragment()
                ContentType.CONTENT_TYPE_BLOOD_SUGAR -> WeeklyBloodSugarContentFragment()
                ContentType.CONTENT_TYPE_BLOOD_PRESSURE -> WeeklyBloodPressureContentFragment()
                else -> WeeklyStepContentFragment()
              }
            } else {
              calendar.add(DAY_OF_MONTH, -position)
              fragment = when (mContentType) {
                ContentType.CONTENT_TYPE_PTT -> DailyPttContentFragment()
                ContentType.CONTENT_TYPE_HEART -> DailyHeartRateContentFragment()
                ContentType.CONTENT_TYPE_BLOOD_OXYGEN -> DailyPulseO2XContentFragment()
                ContentType.CONTENT_TYPE_RELAX_INDEX -> DailyHrvContentFragment()
                ContentType.CONTENT_TYPE_SLEEP -> DailySleepContentFragment()
                ContentType.CONTENT_TYPE_ACTIVITY -> DailyActivityContentFragment()
                ContentType.CONTENT_TYPE_CALORIES -> DailyCaloriesContentFragment()
                ContentType.CONTENT_TYPE_ECG -> DailyEcgContentFragment()
                ContentType.CONTENT_TYPE_BLOOD_SUGAR -> DailyBloodSugarContentFragment()
                ContentType.CONTENT_TYPE_BLOOD_PRESSURE -> DailyBloodPressureContentFragment()
                else -> DailyStepContentFragment()
              }
            }
          }
        }
        // Each fragment receives its page index and the start of its period in milliseconds; for
        // example, daily page 2 gets midnight two days before today.
        val bundle = Bundle()
        bundle.putInt("position", position)
        bundle.putLong("timeInMillis", calendar.timeInMillis)
        fragment.arguments = bundle
        return fragment
      }

      override fun getItemCount(): Int {
        // 30000 pages, which in daily mode reaches about 82 years back.
        return MAX_PAGE_SIZE
      }
    }
  }

  //application-specific extra tasks for each type
  private fun extraTasks() {
    val userConfigs: UserConfigs
    when (mContentType) {
      ContentType.CONTENT_TYPE_PTT -> {
        userConfigs = UserConfigs.getInstance()
        // -1 means the PTT graph setting was never chosen. It is set to 0 once, and any existing
        // choice is kept.
        if (userConfigs.pttGraphSetting == -1) {
          //initial
          userConfigs.pttGraphSetting = 0
        }
      }
      else -> {}
    }
  }

  fun setFragmentTitle(title: String?) {
    // runOnUiThread lets callers on any thread update the heading; it runs at once when already on
    // the UI thread.
    runOnUiThread(object : Runnable {
      override fun run() {
        datetimeTextView.text = title
        // The accessibility description puts the same text into the date_picker_description format
        // string.
        datetimeTextView.contentDescription =
          String.format(
            getString(R.string.date_picker_description), datetimeTextView.text
              .toString()
          )
      }
    })
  }

  /**
   * The weekly page holding the day that many days back: weeks start on the calendar's first day
   * of week, so with today a Thursday, days 0 to 4 back are in week 0 and day 5 back in week 1.
   */
  private fun weekOfDay(daysBack: Int): Int {
    val today = Calendar.getInstance()
    // Adding 7 before % keeps the result within 0..6 when today's weekday number is below the
    // first day. For example, with Monday-first weeks on a Sunday: (1 - 2 + 7) % 7 = 6.
    val daysIntoWeek = (today[Calendar.DAY_OF_WEEK] - today.firstDayOfWeek + 7) % 7
    // Adding 6 - daysIntoWeek puts days 0..daysIntoWeek in week 0. With daysIntoWeek 6, day 6 back
    // gives 0 and day 7 back gives 1.
    return (daysBack + 6 - daysIntoWeek) / 7
  }

  // rollback or forward the daily view page by selecting the specific date
  private fun showDatePicker(v: View) {
    // The picker opens on the date that ContentDate gives for the current page index.
    val calendar =
      ContentDate.getMidnightCurrentDay(
        currentPosition
      )
    val year = calendar!![YEAR]
    val month = calendar[MONTH]
    val day = calendar[DAY_OF_MONTH]
    val onDateSetListener = DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
      Log.d(TAG, "OnDateSetListener $dayOfMonth")
      // calendarSelected keeps the current time of day and only its date changes. The two instants
      // therefore differ by whole days, give or take a daylight-saving hour, and the 12 hours
      // added below round that to the nearest day.
      val calendarSelected = Calendar.getInstance()
      val calendarToday = Calendar.getInstance()
      calendarSelected[YEAR] = year
      calendarSelected[MONTH] = month
      calendarSelected[DAY_OF_MONTH] = dayOfMonth
      val todayMillis = calendarToday.timeInMillis
      val selectedMillis = calendarSelected.timeInMillis
      // Days between today and the picked date, e.g. a date 10 days ago gives 10. In weekly mode
      // that becomes the page of the week holding that day.
      val diffDay = ((todayMillis - selectedMillis + (1000 * 60 * 60 * 12)) / (1000 * 60 * 60 * 24)).toInt()
      if (showMode == 1) viewPager.setCurrentItem(weekOfDay(diffDay), false) else viewPager.setCurrentItem(
        diffDay,
        false
      )
    }
    val datePickerDialog: DatePickerDialog =
      object : DatePickerDialog(v.context, onDateSetListener, year, month, day) {
        override fun onCreate(savedInstanceState: Bundle?) {
          super.onCreate(savedInstanceState)
        }

        override fun onDateChanged(
          view: DatePicker,
          year: Int,
          month: Int,
          day: Int
        ) {
          super.onDateChanged(view, year, month, day)
        }
      }
    val datePicker = datePickerDialog.datePicker
    // Dates after now cannot be picked, so the page index worked out in the listener stays at 0 or
    // above.
    datePicker.maxDate = System.currentTimeMillis()
    datePickerDialog.show()
  }

  companion object {
    private val TAG =
      Tag.HEADER + ContentFragmentActivity::class.java
        .simpleName
  }
}
