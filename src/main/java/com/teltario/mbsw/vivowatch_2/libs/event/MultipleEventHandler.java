/*
 * Keeps, for each event key, a list of listeners; all of them are notified when EventManager's
 * receiver calls handleEvent. register skips a listener already present, and unregister removes
 * one matching entry. handleEvent iterates over a copy of the list, so listeners can register or
 * unregister during a callback without disturbing the loop. The per-key lists are never removed
 * from the map, even when they become empty.
 */
package com.teltario.mbsw.vivowatch_2.libs.event;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MultipleEventHandler
{
    private static final String TAG = Tag.Companion.getHEADER() + MultipleEventHandler.class.getSimpleName();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static MultipleEventHandler sInstance = null;

    private MultiHashMap<String, OnEventTriggerListener> mMultiMap = null;

    public interface OnEventTriggerListener extends EventManager.OnEventTriggerListener { }

    protected MultipleEventHandler() {
        mMultiMap = new MultiHashMap<String, OnEventTriggerListener>();
    }

    public static MultipleEventHandler getInstance()
    {
        if (sInstance == null) {
            synchronized (MultipleEventHandler.class) {
                if (sInstance == null) sInstance = new MultipleEventHandler();
            }
        }

        return sInstance;
    }

    /**
     * Returns true even when the listener was already registered and nothing was added; false only
     * if add threw.
     */
    public boolean register(String key, OnEventTriggerListener listener) {
        try {
            mMultiMap.add(key, listener);
            return true;
        }
        catch(Exception e) {
            Log.e(TAG, "[register] ex: " + e.toString());
            return false;
        }
    }

    public boolean unregister(String key, OnEventTriggerListener listener) {
        try {
            mMultiMap.remove(key, listener);
            return true;
        }
        catch(Exception e) {
            Log.e(TAG, "[unregister] ex: " + e.toString());
            return false;
        }
    }

    /**
     * Sums the listener lists over all keys, e.g. 2 under one key and 1 under another gives 3;
     * returns -1 if the count throws.
     */
    public int getListenerCount() {
        try {
            return mMultiMap.size();
        }
        catch (Exception e) {
            Log.e(TAG, "[getListenerCount] ex: " + e.toString());
            return -1;
        }
    }

    protected void handleEvent(String key, Bundle params)
    {
        try {
	        Collection<OnEventTriggerListener> listeners = mMultiMap.get(key);
	        if (listeners == null) return;

	        Collection<OnEventTriggerListener> snapshot;
	        // The copy is taken under the list's lock, the same lock add and remove use, so it is
	        // never a half-changed list.
	        synchronized (listeners) { snapshot = new ArrayList<OnEventTriggerListener>(listeners); }

	        // The catch sits outside the loop, so an exception from one listener skips every
	        // listener after it.
	        for (OnEventTriggerListener listener : snapshot) {
	            listener.onEventTrigger(params);
	        }
        }
        catch(Exception e) {
        	Log.e(TAG, "[handleEvent] ex: " + e.toString());
        }
    }

    private static class MultiHashMap<K, V> {
        private HashMap<K, Collection<V>> mMap = null;

        public MultiHashMap() {
            mMap = new HashMap<K, Collection<V>>();
        }

        /**
         * Double-checked creation under the mMap lock makes sure two threads adding to a new key
         * share one list.
         */
        public void add(K key, V listener) {
            Collection<V> listeners = mMap.get(key);
            if (listeners == null) {
                synchronized (mMap) {
                    listeners = mMap.get(key);
                    if (listeners == null)
                    {
                        // Capacity 1 fits the usual case of a single listener per key.
                        listeners = new ArrayList<V>(1);
                        mMap.put(key, listeners);
                    }
                }
            }

            synchronized (listeners) {
                // Duplicates are detected with equals, so an equal but distinct object is also
                // refused.
                if(listeners.contains(listener)) return;
                listeners.add(listener);
            }
        }

        public Collection<V> get(K key) {
            return mMap.get(key);
        }

        /**
         * Does nothing when the key was never registered or the listener is not in its list.
         */
        public void remove(K key, V listener) {
            Collection<V> listeners = mMap.get(key);
            if (listeners == null) return;
            synchronized (listeners) {
                Iterator<V> it = listeners.iterator();
                while (it.hasNext()) {
                    if (it.next().equals(listener)) {
                        // Removes the first element equal to listener, then returns at once, so
                        // the iterator is not used after the list changes.
                        listeners.remove(listener);
                        return;
                    }
                }
            }
        }

        public int size()
        {
            // Holding mMap stops add from putting in a new key while values() is being walked.
            synchronized (mMap)
            {
                int count = 0;
                for (Collection<V> listeners : mMap.values())
                {
                    count += listeners.size();
                }

                return count;
            }
        }
    }
}
