/*
 * A single Observable that records whether new firmware is available. It passes the new Boolean to
 * observers only when the value actually changes.
 */
package com.teltario.mbsw.vivowatch_2.model;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Observable;

public class FWStatus extends Observable {
    private final String TAG = Tag.Companion.getHEADER() + getClass().getSimpleName();
    private static final FWStatus ourInstance = new FWStatus();

    public static FWStatus getInstance() {
        return ourInstance;
    }

    private boolean newFW;


    private FWStatus() {
        newFW = false;
    }

    /**
     * As with any java.util.Observable, notifyObservers delivers only after setChanged. Repeating
     * the current value therefore sends nothing.
     */
    public synchronized void iconChange(boolean newFW) {
        if (this.newFW != newFW) {
            this.newFW = newFW;
            setChanged();
        }

        FWStatus.this.notifyObservers(newFW);

    }

    public boolean hasNewFW() {
        return newFW;
    }
}
