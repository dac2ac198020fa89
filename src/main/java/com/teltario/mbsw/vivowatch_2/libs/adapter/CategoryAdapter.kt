/*
 * Backs a searchable city list for picking a world clock. The list mixes header rows and city
 * rows, and tapping a city row stores that city as a clock for the paired watch and closes the
 * activity. The adapter keeps a full list to search and a shown list to display. Both start as the
 * same list object, so until a filter result replaces the shown list, setList and addList change
 * both. The filter matches typed text against the full list and, when nothing matches, against
 * unselected US cities built under an en-US default locale.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.kotlin.City
import com.teltario.mbsw.vivowatch_2.kotlin.CityDAO
import com.teltario.mbsw.vivowatch_2.kotlin.CityModel
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.room.daily.WorldClockEntity
import com.teltario.mbsw.vivowatch_2.libs.viewModel.WorldClockViewModel
import java.util.Locale
import java.util.TimeZone

/**
 * Deprecation is suppressed for the android.preference.PreferenceManager lookup in
 * getEnglishCities.
 */
@Suppress("DEPRECATION")
class CategoryAdapter(private val mainActivity: Activity, items: ArrayList<CategoryItem>) : BaseAdapter(),
    Filterable {
    /**
     * Holds the four views of one row; getView shows either the category part or the item part and
     * hides the other.
     */
    class ViewHolder {
        var categoryLayout: ConstraintLayout? = null
        var categoryText: TextView? = null
        var itemLayout: ConstraintLayout? = null
        var itemText: TextView? = null
    }
    private val TAG = CategoryAdapter::class.java.simpleName

    /**
     * Rows on screen, read by getCount, getItem and getItemId and replaced by each published
     * filter result.
     */
    private var componentItems: ArrayList<CategoryItem>
    /**
     * Full list that performFiltering searches.
     */
    private val originalItems: ArrayList<CategoryItem>
    private val userConfigs = UserConfigs.getInstance()
    /**
     * Used only by the row click handler to insert the chosen city.
     */
    private val viewModel = WorldClockViewModel(mainActivity.application)

    /**
     * Both fields point to the caller's list, so a change made through either one is seen by the
     * other and by the caller.
     */
    init {
        originalItems = items
        this.componentItems = originalItems
    }

    /**
     * Each call inflates a new row, does not use convertView, and stores a fresh holder as the
     * row's tag.
     */
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val resultItem = componentItems[position]

        val inflater = mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.category_list_item, viewGroup, false)
        val holder = ViewHolder()

        holder.categoryLayout = rowView.findViewById<View>(R.id.category_layout) as ConstraintLayout
        holder.itemLayout = rowView.findViewById<View>(R.id.item_layout) as ConstraintLayout
        holder.categoryText = rowView.findViewById<View>(R.id.category_text) as TextView
        holder.itemText = rowView.findViewById<View>(R.id.item_text) as TextView

        rowView.tag = holder

        // Tapping a city row saves it with the paired watch's model id and serial number from
        // UserConfigs, then finishes the activity.
        holder.itemLayout!!.setOnClickListener {
            var entity = WorldClockEntity()
            entity.setModelId(userConfigs.pairedWatchModelId)
            entity.setSerialNumber(userConfigs.pairedWatchSerialNumber)
            var cityId = resultItem.itemId
            var cityName = resultItem.itemWholeText
            // itemWholeText holds a time zone ID (getEnglishCities fills it from
            // city.timeZone.id). rawOffset is the standard offset in milliseconds without daylight
            // saving, e.g. 32400000 for a UTC+9 zone. An unknown ID falls back to GMT with offset
            // 0.
            var timezoneOffset = TimeZone.getTimeZone(cityName).rawOffset.toLong()

            Log.d(TAG, "insert entity resultItem.itemId = " + resultItem.itemId)
            entity.setCity(cityId)
            entity.setWholeCityName(cityName)
            entity.setTimezoneOffset(timezoneOffset)
            Log.d(TAG, "insert entity = ${entity.getCity()} ${entity.getWholeCityName()}")
            viewModel.insert(entity)

            mainActivity.finish()
        }

        if (resultItem != null) {
            // Item rows show only the item text; any other type is drawn as a header.
            if (resultItem.type == CategoryItem.OperatorType.Item) {
                holder.categoryLayout!!.visibility = View.GONE
                holder.itemLayout!!.visibility = View.VISIBLE
                holder.itemText!!.text = resultItem!!.itemText
            } else {
                holder.categoryLayout!!.visibility = View.VISIBLE
                holder.itemLayout!!.visibility = View.GONE
                holder.categoryText!!.text = resultItem!!.categoryText
            }
        }

        // Every row gets a content description on both layouts, though only one of the two is
        // visible.
        val categoryLayout = holder.categoryLayout!!

        // Voiceover content description of textview and button
        categoryLayout.contentDescription = mainActivity.getString(R.string.search_text_beginning_letter_description) +
                                            resultItem.categoryText + mainActivity.getString(R.string.title_description)
        val itemLayout = holder.itemLayout!!
        itemLayout.contentDescription = mainActivity.getString(R.string.location_name_description) +
                                        resultItem.itemText + mainActivity.getString(R.string.button_description)
        return rowView
    }

    override fun getCount(): Int {
        return componentItems.size
    }

    override fun getItem(i: Int): Any {
        return componentItems[i]
    }

    override fun getItemId(i: Int): Long {
        // Returns the numeric id field, not the string itemId; rows built in this file leave it at
        // 0.
        return componentItems[i].id.toLong()
    }

    /**
     * Appends to the shown rows; while they are the same object as originalItems, the full list
     * grows too.
     */
    fun addList(list: ArrayList<CategoryItem>) {
        componentItems.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Replaces the shown rows in place; when componentItems still points to originalItems, the
     * full list is replaced as well.
     */
    fun setList(list: ArrayList<CategoryItem>) {
        componentItems.clear()
        componentItems.addAll(list)
        notifyDataSetChanged()
    }


    /**
     * Replaces the full list in place without notifying, so the shown rows change only if they are
     * the same list object.
     */
    fun setOriginList(list: ArrayList<CategoryItem>) {
        Log.d(TAG, "clock setOriginList list = " + list.size)
        originalItems.clear()
        originalItems.addAll(list)
    }

    /**
     * Copies the full list back only when the sizes differ, so a shown list of equal length is
     * left as it is.
     */
    fun resetToOriginList() {
        if (originalItems.size != componentItems.size) {
            componentItems.clear()
            componentItems.addAll(originalItems)
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Uses the filter's list as the shown rows; for an empty constraint this is
             * originalItems itself, so the two fields point to the same list again.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                componentItems = results.values as ArrayList<CategoryItem>
                notifyDataSetChanged()
            }

            /**
             * Runs on the Filter's worker thread. The result list starts with the result-title
             * header, then gets a copy of each full-list entry whose lowercased itemText contains
             * the lowercased search. Header rows have an empty itemText, so a non-empty search
             * never matches them.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                Log.d(TAG, "performFiltering constraint: " + constraint)
                val results = FilterResults()

                val list = ArrayList<CategoryItem>()

                val category = CategoryItem()
                category.type = CategoryItem.OperatorType.Category
                category.categoryText = MainApplication.applicationContext().getString(R.string.result_title)
                list.add(category)

                if (originalItems == null) {
                    return results
                }

                // An empty constraint publishes the full list unchanged, with no result-title row.
                if (constraint.isEmpty()) {
                    results.count = originalItems!!.size
                    results.values = originalItems
                } else {
                    // The city names are English, so the text and the names are lowercased in
                    // en-US whatever the user's locale.
                    val search = constraint.toString().lowercase(Locale("en", "US"))
                    Log.d(TAG, "originalItems size = " + originalItems!!.size)
                    for (i in 0 until originalItems!!.size) {
                        val data = originalItems!![i].itemText.lowercase(Locale("en", "US"))
                        if (data.contains(search)) {
                            var item = CategoryItem()
                            item.type = CategoryItem.OperatorType.Item
                            item.itemText = originalItems!![i].itemText
                            item.itemWholeText = originalItems!![i].itemWholeText
                            item.itemId = originalItems!![i].itemId
                            list.add(item)
                        }
                    }

                    // A size below 2 means only the title row is present and nothing in the full
                    // list matched, so unselected US cities are searched instead.
                    if (list.size < 2) {

                        val usCities = getEnglishCities()
                        Log.d(TAG, "usCities size = " + usCities.size)
                        for (i in 0 until usCities!!.size) {
                            val data = usCities[i].itemText.lowercase(Locale("en", "US"))
                            if (data.contains(search)) {
                                Log.d(TAG, "originalItems data = " + usCities[i].itemText + " search = " + search)
                                // The match uses the en-US name, but the row shows the name
                                // CityDAO returns for that city id.
                                val city: City? = CityDAO.getCity(mainActivity, usCities!![i].itemId)
                                var item = CategoryItem()
                                item.type = CategoryItem.OperatorType.Item
                                item.itemText = city!!.name
                                item.itemWholeText = usCities!![i].itemWholeText
                                item.itemId = usCities!![i].itemId
                                list.add(item)
                            }
                        }
                    }
                    // A list holding only the title row is emptied, so a search with no match
                    // shows no rows; one match gives size 2 and is kept.
                    if(list.size < 2)
                        list.clear()
                    results.count = list.size
                    results.values = list

                }

                return results
            }
        }
    }

    /**
     * Sets the process-wide default locale to en-US while the list is built, then restores it.
     */
    private fun getEnglishCities(): ArrayList<CategoryItem> {

        val all = ArrayList<CategoryItem>()

        val previousLocale = Locale.getDefault()
        Locale.setDefault(Locale("en", "US"))
        try {

        val cityModel = CityModel(mainActivity,PreferenceManager.getDefaultSharedPreferences(mainActivity))
        //US
        var usCities = cityModel.unselectedUSCities
        var indexLetter = ""
        // A header row is added whenever a city's indexString differs from the one before it, so
        // cities indexed A, B, B give header A, city, header B, city, city.
        for (city in usCities!!) {
            val item = CategoryItem()
            if (city.indexString != indexLetter) {
                    val letter = CategoryItem()
                    indexLetter = city.indexString!!
                    letter.type = CategoryItem.OperatorType.Category
                    letter.categoryText = indexLetter
                    all.add(letter)
            }
            item.type = CategoryItem.OperatorType.Item
            item.itemText = city.name
            // This time zone ID is what the click handler later turns into an offset.
            item.itemWholeText = city.timeZone.id
            item.itemId = city.id!!
            all.add(item)
        }
        } finally {
            // Runs even when building the list throws, so the process-wide default locale is
            // always put back.
            Locale.setDefault(previousLocale)
        }
        return all
    }
}
