package com.teltario.mbsw.vivowatch_2.kotlin

import android.content.Context
import android.content.SharedPreferences

/**
 * The cities offered for a new world clock, sorted by name so that cities of one index letter
 * come together. The chosen clocks live in the world_clock table, not in the preferences, so
 * every shipped city is offered.
 */
class CityModel(private val context: Context, @Suppress("UNUSED_PARAMETER") prefs: SharedPreferences) {

    val unselectedCities: List<City>
        get() = CityDAO.getCities(context).values.sortedBy { it.name }

    /**
     * The shipped names are English, so the US list is the same list.
     */
    val unselectedUSCities: List<City>?
        get() = unselectedCities
}
