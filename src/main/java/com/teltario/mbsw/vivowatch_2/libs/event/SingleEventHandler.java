/*
 * Keeps at most one listener per event key and treats it as one-shot. register replaces any
 * listener already held for the key. handleEvent removes the listener before calling it, so each
 * registration hears at most one event. A listener that wants the next event must register again,
 * which it can do from inside its own callback. EventManager's receiver calls this handler before
 * MultipleEventHandler.
 */
package com.teltario.mbsw.vivowatch_2.libs.event;

import android.os.Bundle;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class SingleEventHandler
{
    private static final String TAG = Tag.Companion.getHEADER() + SingleEventHandler.class.getSimpleName();
    private volatile static SingleEventHandler sInstance = null;

    private Map<String, OnEventTriggerListener> mMap = null;
    private Map<String, OnEventTriggerListener> mSyncMap =
            Collections.synchronizedMap(new HashMap<String, OnEventTriggerListener>());

    public interface OnEventTriggerListener extends EventManager.OnEventTriggerListener {
    }

    protected SingleEventHandler() {
        mMap = new HashMap<String, OnEventTriggerListener>();
    }

    public static SingleEventHandler getInstance()
    {
        if (sInstance == null) {
            synchronized (SingleEventHandler.class) {
                if (sInstance == null) sInstance = new SingleEventHandler();
            }
        }

        return sInstance;
    }

    public boolean register(String key, OnEventTriggerListener listener) {
        // Null keys and listeners are refused with false, so mMap never holds a null entry.
        if(key == null || listener == null) return false;
        synchronized (mMap) {
            // A second register with the same key silently replaces the earlier listener.
            mMap.put(key, listener);
            return true;
        }
    }

    /**
     * The listener argument is ignored; whatever is registered under the key is removed, even a
     * different listener.
     */
    public boolean unregister(String key, OnEventTriggerListener listener) {
        return unregister(key);
    }

    public boolean unregister(String key) {
        if(key == null) return false;

        synchronized (mMap) {
            mMap.remove(key);
            // Returns true even when nothing was registered under the key.
            return true;
        }
    }

    public boolean isRegistered(String key, OnEventTriggerListener listener) {
        // Compares by identity (==), so an equal but distinct listener object counts as not
        // registered.
        return (key == null) || (listener == null) ? false :
                mMap.get(key) == listener;
    }

    public boolean isRegistered(String key) {
        return (key == null) ? false :
                mMap.containsKey(key);
    }

    protected void handleEvent(String key, Bundle params)
    {
        // one-shot listener: removed before it is notified
        OnEventTriggerListener l = mMap.get(key);
        if (l == null) return;

        // Removing before the call lets the listener register again inside onEventTrigger without
        // that new registration being removed afterwards.
        unregister(key, l);
        l.onEventTrigger(params);
    }
}
