/*
 * Wraps a list of SSO records under one Table property, which is null until set.
 */
package net.drarimex.nationalgrid.model;

import java.util.List;

public class SSOTable {

	private List<SSO> Table;

	public List<SSO> getTable() {
		return Table;
	}

	public void setTable(List<SSO> table) {
		this.Table = table;
	}
}
