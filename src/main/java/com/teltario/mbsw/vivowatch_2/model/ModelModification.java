/*
 * A single, process-wide Observable that tells observers a data table was modified. It passes the
 * TableId as the argument so each observer can react only to the tables it shows.
 */
package com.teltario.mbsw.vivowatch_2.model;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Observable;

public class ModelModification extends Observable {
    private final String TAG = Tag.Companion.getHEADER()+ ModelModification.class.getSimpleName();

    private static final ModelModification ourInstance = new ModelModification();

    public static ModelModification getInstance() {
        return ourInstance;
    }

    private ModelModification() {

    }

    /**
     * setChanged runs without any check, so every call reaches observers, including repeated calls
     * for the same table.
     */
    public synchronized void updateTable(TableId id) {
        setChanged();
        notifyObservers(id);
    }

    public enum TableId {
        TABLE_PTT
    }
}
