/*
 * Carries two strings, _access_number and _id, each with a getter and setter that store and return
 * it unchanged.
 */
package net.drarimex.nationalgrid.model;

public class ImmediateCallback {
    private String _access_number;
    private String _id;

    public String get_access_number() {
        return _access_number;
    }

    public String get_id() {
        return _id;
    }

    public void set_access_number(String _access_number) {
        this._access_number = _access_number;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
