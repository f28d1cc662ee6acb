/*
 * Keeps three strings set by the constructor and changeable through setters; toString joins two of
 * them for display.
 */
package net.drarimex.nationalgrid.model;

/**
 * Holds an ISO language code together with its readable name and GMS code.
 */
public class LangMap {

	private String isoone;
	private String name;
	private String gmsCode;

	public LangMap(String isoone, String name, String gmsCode) {
		this.isoone = isoone;
		this.name = name;
		this.gmsCode = gmsCode;
	}

	public String getGmsCode() {
		return gmsCode;
	}

	public String getIsoone() {
		return isoone;
	}

	public String getName() {
		return name;
	}

	public void setGmsCode(String gmsCode) {
		this.gmsCode = gmsCode;
	}

	/**
	 * The parameter is named isoCode, but it writes the isoone field.
	 */
	public void setIsoone(String isoCode) {
		this.isoone = isoCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Produces name followed by gmsCode in parentheses, so name N with code C gives "N (C)"; a
	 * null field prints as the text null.
	 */
	@Override
	public String toString() {
		return name + " (" + gmsCode+")";
	}
}
