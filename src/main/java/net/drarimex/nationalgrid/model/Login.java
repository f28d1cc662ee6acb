/*
 * Holds one user's login data as String fields: identity and contact details, language,
 * organization and location, a token, a password and urlGenesys, several feature fields, and a set
 * of display colors and image URLs. Every field is a String with a plain getter and setter;
 * nothing is validated, converted or defaulted, so each getter returns null until its setter has
 * run. Setters overwrite the previous value outright, and LoginTable wraps a list of these
 * records.
 */
package net.drarimex.nationalgrid.model;

public class Login {

	/**
	 * DataAccessList is one String, not a collection; any splitting into separate entries is left
	 * to its users.
	 */
	private String DataAccessList;
	private String email;
	private String firstName;
	/**
	 * lang is free text here; nothing checks it against a list of languages.
	 */
	private String lang;
	private String lastName;
	private String Location;
	private String Organization;
	private String password;
	private String report;
	private String select_Menu;
	private String survey;
	/**
	 * token is held as an opaque string; this class has no expiry or refresh logic for it.
	 */
	private String token;
	private String urlGenesys;

	/**
	 * Despite the bool_ prefix this is a String; it is stored and returned as raw text, with no
	 * conversion to boolean.
	 */
	private String bool_quickSwitch;

	// Color for settings
	private String buttonBackgroundColor;
	private String buttonTextColor;
	private String buttonUnselectedBackgroundColor;
	private String buttonUnselectedTextColor;
	private String historyActionButtonBackgroundColor;
	private String historyActionButtonColor;
	private String historyContentBackgroundColor;
	private String historyContentTextColor;
	private String historyIconColor;
	private String historyIconbgColor;
	/**
	 * Two URL fields sit among the colors: homeBackgroundImageUrl and topbarLogoUrl hold image
	 * addresses, not color values.
	 */
	private String homeBackgroundImageUrl;
	private String homeButtonBackgroundColor;
	private String homeButtonTextColor;
	private String iconBackgroundColor;
	private String iconTextColor;
	/**
	 * statusNOKColor and statusOKColor are two independent colors, one for each status state;
	 * neither derives from the other.
	 */
	private String statusNOKColor;
	private String statusOKColor;
	private String topbarBackgroundColor;
	private String topbarLogoUrl;
	private String topbarTextColor;

	public String getBool_quickSwitch() {
		return bool_quickSwitch;
	}

	public String getButtonBackgroundColor() {
		return buttonBackgroundColor;
	}

	public String getButtonTextColor() {
		return buttonTextColor;
	}

	public String getButtonUnselectedBackgroundColor() {
		return buttonUnselectedBackgroundColor;
	}

	public String getButtonUnselectedTextColor() {
		return buttonUnselectedTextColor;
	}

	/**
	 * The field starts with a capital D, but the accessors are getDataAccessList and
	 * setDataAccessList, so JavaBeans introspection sees the property as dataAccessList.
	 */
	public String getDataAccessList() {
		return DataAccessList;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getHistoryActionButtonBackgroundColor() {
		return historyActionButtonBackgroundColor;
	}

	public String getHistoryActionButtonColor() {
		return historyActionButtonColor;
	}

	public String getHistoryContentBackgroundColor() {
		return historyContentBackgroundColor;
	}

	public String getHistoryContentTextColor() {
		return historyContentTextColor;
	}

	public String getHistoryIconColor() {
		return historyIconColor;
	}

	public String getHistoryIconbgColor() {
		return historyIconbgColor;
	}

	public String getHomeBackgroundImageUrl() {
		return homeBackgroundImageUrl;
	}

	public String getHomeButtonBackgroundColor() {
		return homeButtonBackgroundColor;
	}

	public String getHomeButtonTextColor() {
		return homeButtonTextColor;
	}

	public String getIconBackgroundColor() {
		return iconBackgroundColor;
	}

	public String getIconTextColor() {
		return iconTextColor;
	}

	public String getLang() {
		return lang;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * Same split as DataAccessList: the field is Location, while the accessor names make the bean
	 * property location.
	 */
	public String getLocation() {
		return Location;
	}

	/**
	 * The field is Organization, while the accessor names make the bean property organization.
	 */
	public String getOrganization() {
		return Organization;
	}

	public String getPassword() {
		return password;
	}

	public String getReport() {
		return report;
	}

	/**
	 * select_Menu keeps its underscore in both the field and the accessor names, so the bean
	 * property is select_Menu.
	 */
	public String getSelect_Menu() {
		return select_Menu;
	}

	public String getStatusNOKColor() {
		return statusNOKColor;
	}

	public String getStatusOKColor() {
		return statusOKColor;
	}

	public String getSurvey() {
		return survey;
	}

	public String getToken() {
		return token;
	}

	public String getTopbarBackgroundColor() {
		return topbarBackgroundColor;
	}

	public String getTopbarLogoUrl() {
		return topbarLogoUrl;
	}

	public String getTopbarTextColor() {
		return topbarTextColor;
	}

	public String getUrlGenesys() {
		return urlGenesys;
	}

	/**
	 * Stores whatever text is given; values other than true or false are not rejected.
	 */
	public void setBool_quickSwitch(String bool_quickSwitch) {
		this.bool_quickSwitch = bool_quickSwitch;
	}

	public void setButtonBackgroundColor(String buttonBackgroundColor) {
		this.buttonBackgroundColor = buttonBackgroundColor;
	}

	public void setButtonTextColor(String buttonTextColor) {
		this.buttonTextColor = buttonTextColor;
	}

	public void setButtonUnselectedBackgroundColor(String buttonUnselectedBackgroundColor) {
		this.buttonUnselectedBackgroundColor = buttonUnselectedBackgroundColor;
	}

	public void setButtonUnselectedTextColor(String buttonUnselectedTextColor) {
		this.buttonUnselectedTextColor = buttonUnselectedTextColor;
	}

	/**
	 * Only the first letter of dataAccessList differs from the field name DataAccessList, so the
	 * two names do not clash.
	 */
	public void setDataAccessList(String dataAccessList) {
		this.DataAccessList = dataAccessList;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setHistoryActionButtonBackgroundColor(String historyActionButtonBackgroundColor) {
		this.historyActionButtonBackgroundColor = historyActionButtonBackgroundColor;
	}

	public void setHistoryActionButtonColor(String historyActionButtonColor) {
		this.historyActionButtonColor = historyActionButtonColor;
	}

	public void setHistoryContentBackgroundColor(String historyContentBackgroundColor) {
		this.historyContentBackgroundColor = historyContentBackgroundColor;
	}

	public void setHistoryContentTextColor(String historyContentTextColor) {
		this.historyContentTextColor = historyContentTextColor;
	}

	public void setHistoryIconColor(String historyIconColor) {
		this.historyIconColor = historyIconColor;
	}

	public void setHistoryIconbgColor(String historyIconbgColor) {
		this.historyIconbgColor = historyIconbgColor;
	}

	public void setHomeBackgroundImageUrl(String homeBackgroundImageUrl) {
		this.homeBackgroundImageUrl = homeBackgroundImageUrl;
	}

	public void setHomeButtonBackgroundColor(String homeButtonBackgroundColor) {
		this.homeButtonBackgroundColor = homeButtonBackgroundColor;
	}

	public void setHomeButtonTextColor(String homeButtonTextColor) {
		this.homeButtonTextColor = homeButtonTextColor;
	}

	public void setIconBackgroundColor(String iconBackgroundColor) {
		this.iconBackgroundColor = iconBackgroundColor;
	}

	public void setIconTextColor(String iconTextColor) {
		this.iconTextColor = iconTextColor;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setLocation(String location) {
		this.Location = location;
	}

	public void setOrganization(String organization) {
		this.Organization = organization;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public void setSelect_Menu(String select_Menu) {
		this.select_Menu = select_Menu;
	}

	public void setStatusNOKColor(String statusNOKColor) {
		this.statusNOKColor = statusNOKColor;
	}

	public void setStatusOKColor(String statusOKColor) {
		this.statusOKColor = statusOKColor;
	}

	public void setSurvey(String survey) {
		this.survey = survey;
	}

	/**
	 * Replaces the stored token; the previous value is not kept anywhere in this class.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public void setTopbarBackgroundColor(String topbarBackgroundColor) {
		this.topbarBackgroundColor = topbarBackgroundColor;
	}

	public void setTopbarLogoUrl(String topbarLogoUrl) {
		this.topbarLogoUrl = topbarLogoUrl;
	}

	public void setTopbarTextColor(String topbarTextColor) {
		this.topbarTextColor = topbarTextColor;
	}

	/**
	 * urlGenesys is stored as given; no URL syntax check is made.
	 */
	public void setUrlGenesys(String urlGenesys) {
		this.urlGenesys = urlGenesys;
	}
}
