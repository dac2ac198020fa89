/*
 * Provides an in-app event bus built on broadcast intents. triggerEvent packs a string key and a
 * Bundle into an intent with BROADCAST_ACTION, limited to this app's package.
 * EventBroadcastReceiver unpacks each such intent and passes the key first to the one-shot
 * SingleEventHandler and then to MultipleEventHandler. Listeners are added through the two handler
 * singletons that the getters return.
 */
package com.teltario.mbsw.vivowatch_2.libs.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.List;

public class EventManager
{
    private static final String TAG = Tag.Companion.getHEADER() + EventManager.class.getSimpleName();

    public static final String BROADCAST_ACTION = "homer.event.broadcast.action";
    private static final String EVENT_KEY = "Key";
    private static final String EVENT_PARAMS = "Params";

    public interface OnEventTriggerListener {
        void onEventTrigger(Bundle params);
    }

    public static SingleEventHandler getSingleEventHandler()
    {
        return SingleEventHandler.getInstance();
    }

    public static MultipleEventHandler getMultipleEventHandler()
    {
        return MultipleEventHandler.getInstance();
    }

    public static void triggerEvent(Context context, String key, Bundle params) {
        try {
            Intent intent = new Intent(BROADCAST_ACTION);
            intent.setPackage(context.getPackageName());
            // setFlags replaces every existing flag with this one, so it must come before any
            // other flag is added.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra(EVENT_KEY, key);
            intent.putExtra(EVENT_PARAMS, params);
            sendBroadcastCompat(context, intent);
        }
        catch(Exception e) {
            Log.e(TAG, "[triggerEvent] ex: " + e.toString());
        }
    }

    public static class EventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent it) {
            String key = it.getStringExtra(EVENT_KEY);
            Bundle params = it.getBundleExtra(EVENT_PARAMS);
            // Intents without a key are dropped; a missing params Bundle is still delivered, as
            // null.
            if (key == null) return;

            SingleEventHandler.getInstance().handleEvent(key, params);
            MultipleEventHandler.getInstance().handleEvent(key, params);
        }
    }

    /**
     * From API 24 on, the broadcast goes out as separate explicit intents, one per receiver found
     * for it, instead of a single implicit send.
     */
    public static void sendBroadcastCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            context.sendBroadcast(intent); // send to any receiver.
        } else {
            // The copy keeps the original intent unchanged; its component is overwritten for each
            // receiver below.
            Intent compatIntent = new Intent(intent); // copy intent

            // The query finds receivers declared in a manifest that match the action and package;
            // if it finds none, nothing is sent.
            List<ResolveInfo> resolves = context.getPackageManager().queryBroadcastReceivers(compatIntent, 0); // get all broadcast receivers
            for (ResolveInfo resInfo : resolves) {// send to subscribe broadcasts
                compatIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                context.sendBroadcast(compatIntent);
            }
        }
    }
}
