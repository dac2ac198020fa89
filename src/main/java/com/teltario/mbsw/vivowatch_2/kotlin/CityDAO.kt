package com.teltario.mbsw.vivowatch_2.kotlin

import android.content.Context
import com.teltario.mbsw.vivowatch_2.R
import java.util.TimeZone

/**
 * The cities the app ships with (res/raw/world_cities.csv, one "id,name,time zone" a line), read
 * once and kept in file order.
 */
object CityDAO {
    private var cities: Map<String, City>? = null

    @Synchronized
    fun getCities(context: Context): Map<String, City> {
        cities?.let { return it }
        val loaded = LinkedHashMap<String, City>()
        context.resources.openRawResource(R.raw.world_cities).bufferedReader().useLines { lines ->
            for (line in lines) {
                val fields = line.split(",")
                if (fields.size != 3) continue
                loaded[fields[0]] = City(fields[0], fields[1], TimeZone.getTimeZone(fields[2]))
            }
        }
        cities = loaded
        return loaded
    }

    fun getCity(context: Context, id: String): City? = getCities(context)[id]
}
