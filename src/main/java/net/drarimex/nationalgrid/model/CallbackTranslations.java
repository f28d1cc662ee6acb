/*
 * Pairs two Texts sets, one in the EN slot and one in the requestedLang slot; each stays null
 * until its setter is called.
 */
package net.drarimex.nationalgrid.model;

public class CallbackTranslations {

	private Texts EN;
	private Texts requestedLang;

	public Texts getEN() {
		return EN;
	}

	public Texts getRequestedLang() {
		return requestedLang;
	}

	public void setEN(Texts en) {
		EN = en;
	}

	public void setRequestedLang(Texts requestedLang) {
		this.requestedLang = requestedLang;
	}

}
