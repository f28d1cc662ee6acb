/*
 * Immutable pair of a reference name and its value, both set only at construction.
 */
package net.drarimex.nationalgrid.model;

public class Text{

    private final String refValue;
    private final String refName;

    public Text(String name, String value) {
        this.refValue = value;
        this.refName = name;
    }

    public String getRefName() {
        return refName;
    }

    public String getRefValue() {
        return refValue;
    }
}
