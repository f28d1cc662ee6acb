/*
 * Wraps ServiceTime entries under a Table property typed as ArrayList, so the setter accepts only
 * an ArrayList, not any List.
 */
package net.drarimex.nationalgrid.model;

import java.util.ArrayList;

public class CallbackServiceTimes {
    private ArrayList<ServiceTime> Table;

    public ArrayList<ServiceTime> getTable() {
        return Table;
    }

    public void setTable(ArrayList<ServiceTime> table) {
        this.Table = table;
    }
}
