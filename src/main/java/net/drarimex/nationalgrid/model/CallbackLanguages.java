/*
 * Wraps a list of Language entries under one Table property; the setter keeps the given list
 * reference.
 */
package net.drarimex.nationalgrid.model;

import java.util.List;

public class CallbackLanguages {
    private List<Language> Table;

    public List<Language> getTable() {
        return Table;
    }

    public void setTable(List<Language> table) {
        this.Table = table;
    }
    
}
