/*
 * Shows a scrollable list of country names from a string resource array and marks the row whose
 * name matches one passed in by the caller. When a row is tapped, it returns that name and its
 * country code as the activity result. The adapter only knows the names and reports taps by
 * position. The activity turns that position into a name and a code by reading both arrays at the
 * same index, then sets the result and finishes.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity

class SelectCountryActivity : BaseActivity() {
    /**
     * Read lazily on first use; a tap at position i also reads countryCode[i], so that array must
     * follow the same order and be at least as long as this one.
     */
    val countryName by lazy { resources.getStringArray(R.array.account_country_names) }
    val countryCode by lazy { resources.getStringArray(R.array.country_ids) }
    /**
     * Stays empty when the launching Intent has no extras or no string under SELECT_NAME.
     */
    var defaultName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acc_activity_select_country)

        findViewById<TextView>(R.id.title_text).text = getString(R.string.acc_select_country_title)
        if (intent.extras != null) {
            // The incoming name uses this class's key, while the result below uses
            // RegisterActivity's keys.
            defaultName = intent.getStringExtra(SelectCountryKey.SELECT_NAME) ?: ""
        }

        val listView = findViewById<RecyclerView>(R.id.lv_countryName)
        // The lambda receives the tapped adapter position, puts the name and code at that index
        // into the result with RESULT_OK, and closes, so each launch returns one selection.
        listView.adapter = CountryNameAdapter(this, countryName, defaultName, {
            val data = Intent()
            data.putExtra(RegisterActivity.openIDRegisterKey.SELECT_NAME, countryName[it])
            data.putExtra(RegisterActivity.openIDRegisterKey.SELECT_CODE, countryCode[it])
            setResult(Activity.RESULT_OK, data)
            finish()
        })
        findViewById<RecyclerView>(R.id.lv_countryName).layoutManager = LinearLayoutManager(this)
    }

    /**
     * Holds the names only and reports taps through clickListener as a position.
     */
    class CountryNameAdapter(val mContext: Context,
                             val items: Array<String>,
                             val defaultName: String,
                             val clickListener: (Int) -> Unit):
            RecyclerView.Adapter<CountryNameAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.acc_country_list_adapter, parent, false))
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val listName: TextView = itemView.findViewById(R.id.acc_country_list_name)
            val listCheck: ImageView = itemView.findViewById(R.id.acc_country_list_check)

            fun bind(position: Int) {
                // The listener is set again on every bind because recycled holders show a new
                // position; it captures the position given at bind time.
                itemView.setOnClickListener { clickListener.invoke(position) }

                listName.text = items[position]
                // An exact string match, so several identical names would all show the check.
                if (items[position] == defaultName) {
                    listCheck.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the row's layout the same whether or not it
                    // is checked.
                    listCheck.visibility = View.INVISIBLE
                }
                listCheck.setColorFilter(mContext.resources.getColor(R.color.check_done_color))
            }
        }
    }

    /**
     * Named companion, so callers refer to SelectCountryKey.SELECT_NAME when passing the name to
     * mark.
     */
    companion object SelectCountryKey {
        val SELECT_NAME = "country_select_name"
    }
}
