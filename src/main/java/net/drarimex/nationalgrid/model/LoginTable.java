/*
 * Wraps a list of Login records under one Table property, which is null until set.
 */
package net.drarimex.nationalgrid.model;

import java.util.List;

public class LoginTable {

	private List<Login> Table;

	public List<Login> getTable() {
		return Table;
	}

	public void setTable(List<Login> table) {
		this.Table = table;
	}

}
