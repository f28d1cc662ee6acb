/*
 * Wraps a list of Text entries so they can be iterated directly; a null list becomes an empty one,
 * and a given list is kept as is.
 */
package net.drarimex.nationalgrid.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Texts implements Iterable<Text> {

    private final List<Text> Table;

    public Texts(List<Text> texts){
        if (texts == null)
            this.Table = new ArrayList<Text>();
        else
            this.Table = texts;
    }

    public List<Text> getTable() {
        return Table;
    }

    @Override
    public Iterator<Text> iterator() {
        return Table.iterator();
    }
}
