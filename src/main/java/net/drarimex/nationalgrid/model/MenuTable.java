/*
 * Wraps a list of HomeTab entries under one Table property, which is null until set.
 */
package net.drarimex.nationalgrid.model;

import java.util.List;

public class MenuTable {
	private List<HomeTab> Table;

	public List<HomeTab> getTable() {
		return Table;
	}

	public void setTable(List<HomeTab> table) {
		this.Table = table;
	}
}
