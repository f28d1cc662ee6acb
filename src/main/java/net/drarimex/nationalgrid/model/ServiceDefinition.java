/*
 * Holds one service definition as String fields covering display name, language, company and
 * location, opening days and times, time zone, and routing and resource-group values, plus a
 * boolean fallback flag. Serializable allows the object to be written with Java serialization;
 * every field is either a String or a boolean. compareTo sorts definitions by numeric showOrder
 * when this entry has one that differs from the other's, and otherwise by DisplayName ignoring
 * case. This lets a sorted list hold entries both with and without an order.
 */
package net.drarimex.nationalgrid.model;

import java.io.Serializable;

public class ServiceDefinition implements Comparable,Serializable {

	private String id;
	private String lastUpdate;
	private String Closing_time;
	private String DisplayName;
	private String FallbackId;
	private String GMS_Resource_Group;
	private String GVP_ROUTINGPREFIX;
	private String LanguageName;
	private String Mailbox;
	private String ObjectId_trafficlight;
	/**
	 * Opening_days, Opening_time and Closing_time are strings that this class never parses, so
	 * their format depends on whoever fills them.
	 */
	private String Opening_days;
	private String Opening_time;
	private String path;
	private String Port;
	/**
	 * R_Customer, R_Language, R_ServiceFamily and R_service keep their mixed case, and their
	 * accessors follow the same spelling, for example getR_service.
	 */
	private String R_Customer;
	private String R_Language;
	private String R_ServiceFamily;
	private String R_service;
	private String root;
	private String Secondary_language;
	private String select_Company;
	private String select_Location;
	private String ServiceDefinitionID;
	private String ServiceType;
	/**
	 * showOrder is text, but compareTo parses it with Integer.parseInt, so whenever it is
	 * non-empty it must hold an integer such as "2".
	 */
	private String showOrder;
	/**
	 * timezone_gmt is raw text; this class never applies it to any time value.
	 */
	private String timezone_gmt;

	/**
	 * Starts false and is independent of FallbackId; setting one does not change the other.
	 */
	private boolean fallback = false;


	/**
	 * When this showOrder is non-empty and differs from the other's, both are parsed and
	 * subtracted: "2" against "10" gives -8, so the order is numeric rather than textual and "2"
	 * sorts first. If this showOrder is null or empty, even when the other has one, or if both are
	 * equal, such as "3" and "3", the DisplayName values decide, compared ignoring case. In the
	 * numeric branch the other's showOrder must also parse as an int, or Integer.parseInt throws
	 * NumberFormatException. In the name branch, a null DisplayName on either side throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(Object another) {
		if (this.showOrder != null && !this.showOrder.isEmpty() && !getShowOrder().equals(((ServiceDefinition) another).getShowOrder())) {
			return Integer.parseInt(getShowOrder()) - Integer.parseInt(((ServiceDefinition) another).getShowOrder());
		} else {
			return getDisplayName().compareToIgnoreCase(((ServiceDefinition) another).getDisplayName());
		}
	}

	public String getClosing_time() {
		return Closing_time;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public String getFallbackId() {
		return FallbackId;
	}

	public String getGMS_Resource_Group() {
		return GMS_Resource_Group;
	}

	public String getGVP_ROUTINGPREFIX() {
		return GVP_ROUTINGPREFIX;
	}

	public String getId() {
		return id;
	}

	public String getLanguageName() {
		return LanguageName;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public String getMailbox() {
		return Mailbox;
	}

	public String getObjectId_trafficlight() {
		return ObjectId_trafficlight;
	}

	public String getOpening_days() {
		return Opening_days;
	}

	public String getOpening_time() {
		return Opening_time;
	}

	public String getPath() {
		return path;
	}

	public String getPort() {
		return Port;
	}

	public String getR_Customer() {
		return R_Customer;
	}

	public String getR_Language() {
		return R_Language;
	}

	public String getR_ServiceFamily() {
		return R_ServiceFamily;
	}

	public String getR_service() {
		return R_service;
	}

	public String getRoot() {
		return root;
	}

	public String getSecondary_language() {
		return Secondary_language;
	}

	public String getSelect_Company() {
		return select_Company;
	}

	public String getSelect_Location() {
		return select_Location;
	}

	public String getServiceDefinitionID() {
		return ServiceDefinitionID;
	}

	public String getServiceType() {
		return ServiceType;
	}

	public String getShowOrder() {
		return showOrder;
	}

	public String getTimezone_gmt() {
		return timezone_gmt;
	}

	public boolean isFallback() {
		return fallback;
	}

	public void setClosing_time(String closing_time) {
		this.Closing_time = closing_time;
	}

	public void setDisplayName(String displayName) {
		this.DisplayName = displayName;
	}

	public void setFallback(boolean fallback) {
		this.fallback = fallback;
	}

	public void setFallbackId(String fallbackId) {
		this.FallbackId = fallbackId;
	}

	public void setGMS_Resource_Group(String GMS_Resource_Group) {
		this.GMS_Resource_Group = GMS_Resource_Group;
	}

	public void setGVP_ROUTINGPREFIX(String GVP_ROUTINGPREFIX) {
		this.GVP_ROUTINGPREFIX = GVP_ROUTINGPREFIX;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLanguageName(String languageName) {
		this.LanguageName = languageName;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setMailbox(String mailbox) {
		this.Mailbox = mailbox;
	}

	public void setObjectId_trafficlight(String objectId_trafficlight) {
		this.ObjectId_trafficlight = objectId_trafficlight;
	}

	public void setOpening_days(String opening_days) {
		this.Opening_days = opening_days;
	}

	public void setOpening_time(String opening_time) {
		this.Opening_time = opening_time;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPort(String port) {
		this.Port = port;
	}

	public void setR_Customer(String r_Customer) {
		this.R_Customer = r_Customer;
	}

	public void setR_Language(String r_Language) {
		this.R_Language = r_Language;
	}

	public void setR_ServiceFamily(String r_ServiceFamily) {
		this.R_ServiceFamily = r_ServiceFamily;
	}

	public void setR_service(String r_service) {
		this.R_service = r_service;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public void setSecondary_language(String secondary_language) {
		this.Secondary_language = secondary_language;
	}

	public void setSelect_Company(String select_Company) {
		this.select_Company = select_Company;
	}

	public void setSelect_Location(String select_Location) {
		this.select_Location = select_Location;
	}

	public void setServiceDefinitionID(String serviceDefinitionID) {
		this.ServiceDefinitionID = serviceDefinitionID;
	}

	public void setServiceType(String serviceType) {
		this.ServiceType = serviceType;
	}

	/**
	 * Accepts any text; a non-integer value only fails later, when compareTo parses it.
	 */
	public void setShowOrder(String showOrder) {
		this.showOrder = showOrder;
	}

	public void setTimezone_gmt(String timezone_gmt) {
		this.timezone_gmt = timezone_gmt;
	}
}
