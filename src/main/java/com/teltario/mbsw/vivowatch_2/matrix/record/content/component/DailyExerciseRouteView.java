package com.teltario.mbsw.vivowatch_2.matrix.record.content.component;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.parcelable.ParcelableGps;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleMapRoute;

/**
 * Row holding the map icon of one exercise period; a tap opens its route on GoogleMapRoute.
 */
public class DailyExerciseRouteView extends FrameLayout {
    private final ImageView mRouteIcon;

    public DailyExerciseRouteView(Context context) {
        super(context);
        mRouteIcon = new ImageView(context);
        addView(mRouteIcon);
    }

    public ImageView getRouteIcon() {
        return mRouteIcon;
    }

    /**
     * The route screen takes its points through GoogleMapRoute.sParcelableGpsArray and the
     * period length in hours through its total-time extra.
     */
    public void setOnClickRouteIcon(final long startTimeMillis, final long endTimeMillis, final ParcelableGps[] gpsArray) {
        mRouteIcon.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), GoogleMapRoute.class);
            intent.putExtra(GoogleMapRoute.KEY_ROUTE_TOTAL_TIME, (endTimeMillis - startTimeMillis) / 3600000.0);
            GoogleMapRoute.sParcelableGpsArray = gpsArray;
            getContext().startActivity(intent);
        });
    }
}
