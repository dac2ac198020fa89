/*
 * Builds a searchable list of cities, grouped under letter headers, for picking a world clock.
 * onCreate sets the layout, looks up the views, fills a CategoryAdapter from CityModel's
 * unselectedCities and wires the search controls. Typing or tapping search passes the query to the
 * adapter's filter. Emptying the text or tapping cancel calls resetToOriginList instead. A
 * DataSetObserver shows the no-result text whenever the adapter reports zero rows. The call order
 * in init matters: the content view must be set before any findViewById, and setContentDescription
 * reads views that initVariable assigns.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import android.content.Context
import android.database.DataSetObserver
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.kotlin.CityModel
import com.teltario.mbsw.vivowatch_2.libs.adapter.CategoryAdapter
import com.teltario.mbsw.vivowatch_2.libs.adapter.CategoryItem
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.teltario.mbsw.vivowatch_2.utils.accessibilityDelegate
import java.util.Locale
import java.util.TimeZone

class AddWorldClockActivity : BaseActivity() {
    private val TAG = Tag.HEADER + AddWorldClockActivity::class.java.simpleName

    /**
     * Every view field stays null until initVariable looks it up, so the !! uses below rely on
     * init having already run.
     */
    private var categoryList: ListView? = null
    private var adapter: CategoryAdapter? = null
    private var searchText: EditText? = null
    private var cancelButton: ImageView? = null
    private var searchButton: ImageView? = null
    private var searchBarLayout:ConstraintLayout? = null
    private var  noResultText:TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the soft keyboard does not pop up over the list.
        hideKeyboard()
    }

    private fun init() {
        initView()
        initVariable()
        setContentDescription()
    }

    private fun initView() {
        setContentView(R.layout.activity_add_world_clock)
        title = getString(R.string.search_title)
    }

    private fun setContentDescription(){
        // The two strings are joined with no separator, and screen readers announce them as one
        // phrase.
        titleView.contentDescription = MainApplication.applicationContext().getString(R.string.search_title)+MainApplication.applicationContext().getString(R.string.title_description)
        backBtn.contentDescription = MainApplication.applicationContext().getString(R.string.return_description)
        searchBarLayout?.contentDescription = MainApplication.applicationContext().getString(R.string.search_title)+MainApplication.applicationContext().getString(R.string.input_field_description)
        // The EditText gets an accessibility delegate built from the same text rather than a
        // contentDescription.
        searchText?.accessibilityDelegate = accessibilityDelegate(MainApplication.applicationContext().getString(R.string.search_title)+MainApplication.applicationContext().getString(R.string.input_field_description))
        searchButton?.contentDescription =  MainApplication.applicationContext().getString(R.string.search_title)
    }

    private fun initVariable() {
        categoryList = findViewById(R.id.category_list)
        searchText = findViewById(R.id.search_text)
        cancelButton = findViewById(R.id.cancel_button)
        searchBarLayout = findViewById(R.id.search_bar_layout)
        noResultText =  findViewById(R.id.not_found_text)

        // The adapter starts empty; setWorldClockList fills it before the search listeners are
        // attached.
        adapter = CategoryAdapter(this, ArrayList())
        categoryList!!.adapter = adapter
        // post defers this until after layout, when the heights are measured rather than 0. For
        // example, a 1200 px content view with a 150 px search bar gives the list 1050 px.
        categoryList!!.post {
            var listParams = categoryList!!.layoutParams
            var contentViewHeight = contentView.height
            var searchBarLayoutHeight = searchBarLayout!!.height
            listParams.height = contentViewHeight-searchBarLayoutHeight
            categoryList!!.layoutParams = listParams
            categoryList!!.requestLayout()
        }
        setWorldClockList()

        searchButton =  findViewById(R.id.search_button)
        searchButton!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                hideKeyboard()
                adapter!!.filter.filter(searchText!!.text)
            }
        })

        // This is registered after setWorldClockList, so it reacts only to changes that come after
        // the first fill.
        adapter!!.registerDataSetObserver(object:DataSetObserver(){
            override fun onChanged() {
                super.onChanged()
                if(adapter!!.count == 0){
                    noResultText!!.visibility = View.VISIBLE
                }else{
                    noResultText!!.visibility = View.GONE
                }
            }
        })

        searchText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // The cancel button's setText("") also lands here, so hiding the button and
                // resetting the list happen a second time on cancel.
                if (s.isEmpty()) {
                    cancelButton!!.visibility = View.INVISIBLE
                    adapter!!.resetToOriginList()
                } else {
                    // Filtering runs on every edit, not only when the search button is tapped.
                    adapter!!.filter.filter(searchText!!.text)
                    cancelButton!!.visibility = View.VISIBLE
                }
            }
        })

        cancelButton!!.setOnClickListener {
            cancelButton!!.visibility = View.INVISIBLE
            searchText!!.setText("")
            adapter!!.resetToOriginList()
        }
    }

    private fun setWorldClockList() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val cityModel =
            CityModel(this, sharedPref)
        val cities = cityModel.unselectedCities
        Log.d(TAG, "cities = $cities")
        // alphabet remembers the last header added. A new Category row is inserted each time
        // indexString differs from it, so cities must arrive grouped by indexString to get one
        // header per group. For example, index values X, X, Y give header X, two items, header Y,
        // one item.
        var alphabet = ""
        var count = 0

        val list = arrayListOf<CategoryItem>()
        for (city in cities) {
            val treeitem = CategoryItem()
            if (city.indexString != alphabet) {
                val treeItem0 = CategoryItem()
                // A null indexString differs from alphabet and throws here.
                alphabet = city.indexString!!
                treeItem0.type = CategoryItem.OperatorType.Category
                treeItem0.categoryText = alphabet
                list.add(treeItem0)
            }

            treeitem.type = CategoryItem.OperatorType.Item
            treeitem.itemText = city.name
            // The time zone id is kept as the item's whole text; the log below turns it back into
            // a display name.
            treeitem.itemWholeText = city.timeZone.id
            // A city with a null id throws here and stops the whole list from being built.
            treeitem.itemId = city.id!!
            list.add(treeitem)
            count++
            Log.d(
                TAG,
                count.toString() + " tree item = " + treeitem.itemText + ", id = " + treeitem.itemId + ", itemWhole = " + treeitem.itemWholeText + ", displayName = " +  TimeZone.getTimeZone(treeitem.itemWholeText).getDisplayName(Locale.US)
            )
        }

        // The same list is handed to the adapter as both the shown list and the origin list that
        // resetToOriginList goes back to.
        adapter!!.addList(list)
        adapter!!.setOriginList(list)
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(this)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
