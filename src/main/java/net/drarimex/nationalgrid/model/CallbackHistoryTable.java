/*
 * Wraps a list of History records under one Table property, which is null until setTable runs.
 */
package net.drarimex.nationalgrid.model;

import java.util.List;

public class CallbackHistoryTable {

	private List<History> Table;

	public List<History> getTable() {
		return Table;
	}

	public void setTable(List<History> table) {
		this.Table = table;
	}
}
