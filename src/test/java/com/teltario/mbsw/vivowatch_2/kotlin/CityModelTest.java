package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The world-clock cities ship with the app: the list offered for a new clock comes from that file,
 * sorted so that each index letter's cities come together, and a stored city id finds its city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityModelTest {
    @Test
    public void citiesComeSortedFromTheShippedListAndAreFoundById() {
        Context context = RuntimeEnvironment.getApplication();
        List<City> cities = new CityModel(context, PreferenceManager.getDefaultSharedPreferences(context)).getUnselectedCities();
        assertTrue(cities.size() > 30);
        for (int i = 1; i < cities.size(); i++) {
            assertTrue(cities.get(i - 1).getName().compareTo(cities.get(i).getName()) <= 0);
            assertEquals(cities.get(i).getName().substring(0, 1), cities.get(i).getIndexString());
        }
        City tokyo = null;
        for (City city : cities) if (city.getName().equals("Tokyo")) tokyo = city;
        City found = CityDAO.INSTANCE.getCity(context, tokyo.getId());
        assertEquals("Asia/Tokyo", found.getTimeZone().getID());
        assertNull(CityDAO.INSTANCE.getCity(context, "no-such-city"));
    }
}
