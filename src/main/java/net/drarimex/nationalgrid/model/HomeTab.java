/*
 * Describes one entry of the list that MenuTable holds: display text, link, type, icon name, a
 * notification count, a selection flag and a showOrder used for sorting. compareTo orders entries
 * by ascending showOrder, so sorting a list of them puts lower numbers first. The static
 * lastMenuId belongs to the class rather than to any entry.
 */
package net.drarimex.nationalgrid.model;

public class HomeTab implements Comparable {

	/**
	 * A Boolean object, so it is null until setSelected is called; unboxing getSelected() into a
	 * boolean before then throws NullPointerException.
	 */
	private Boolean isSelected;
	/**
	 * Starts at 0 rather than unset, so getNumNotif returns 0 for an entry whose count was never
	 * assigned.
	 */
	private int numNotif = 0;
	private String screenTitle;
	private String name;
	private String type;
	private String link;
	private String label;
	private String fontawesomeicon;
	private int showOrder;

	/**
	 * Static, so one value is shared by every HomeTab; a write through setLastMenuId is seen by
	 * all readers.
	 */
	private static int lastMenuId;

	public static int getLastMenuId() {
		return lastMenuId;
	}

	public static void setLastMenuId(int lastMenuId) {
		HomeTab.lastMenuId = lastMenuId;
	}

	/**
	 * Returns this showOrder minus the other's: 3 against 5 gives -2, so this entry sorts first,
	 * and equal orders give 0. The argument is cast to HomeTab, so comparing with any other type
	 * throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		return showOrder - ((HomeTab) another).getShowOrder();
	}

	public String getFontawesomeicon() {
		return fontawesomeicon;
	}

	public String getLabel() {
		return label;
	}

	public String getLink() {
		return link;
	}

	public String getName() {
		return name;
	}

	public int getNumNotif() {
		return numNotif;
	}

	public String getScreenTitle() {
		return screenTitle;
	}

	public Boolean getSelected() {
		return isSelected;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public String getType() {
		return type;
	}

	public void setFontawesomeicon(String fontawesomeicon) {
		this.fontawesomeicon = fontawesomeicon;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumNotif(int numNotif) {
		this.numNotif = numNotif;
	}

	public void setScreenTitle(String screenTitle) {
		this.screenTitle = screenTitle;
	}

	public void setSelected(Boolean selected) {
		isSelected = selected;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public void setType(String type) {
		this.type = type;
	}
}
