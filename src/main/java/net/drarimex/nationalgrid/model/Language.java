/*
 * Immutable language record: all five fields are final and exposed only through getters. The
 * two-argument constructor fills just GMS_Code and isoone and sets both names and Flag to empty
 * strings, so those getters return "" rather than null.
 */
package net.drarimex.nationalgrid.model;

public class Language {
	private final String GMS_Code;
	private final String Name_International;
	private final String Name_Native;
	private final String Flag;
	private final String isoone;

	public Language(String gMS_Code, String isoone) {
		GMS_Code = gMS_Code;
		Name_International = "";
		Name_Native = "";
		Flag = "";
		this.isoone = isoone;
	}


	public String getFlag() {
		return Flag;
	}

	public String getGMS_Code() {
		return GMS_Code;
	}

	public String getIsoone() {
		return isoone;
	}

	public String getName_International() {
		return Name_International;
	}

	public String getName_Native() {
		return Name_Native;
	}

	/**
	 * Stores each argument as given with no null check, so a null name stays null here, unlike
	 * with the short constructor.
	 */
	public Language(String gMS_Code, String name_International, String name_Native, String flag, String isoone) {
		GMS_Code = gMS_Code;
		Name_International = name_International;
		Name_Native = name_Native;
		Flag = flag;
		this.isoone = isoone;
	}

}
