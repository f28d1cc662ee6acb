/*
 * Carries a single _id string through a plain getter and setter.
 */
package net.drarimex.nationalgrid.model;

public class RequestCallback {
	private String _id;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}
}
