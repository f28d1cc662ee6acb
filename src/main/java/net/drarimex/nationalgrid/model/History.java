/*
 * Holds one history record as fifteen String fields, each with a plain getter and setter and no
 * validation or conversion. Implementing Serializable lets a record be written with Java
 * serialization, and every field it carries is a String. Date values such as deviceDatetime,
 * lastUpdate and requestDateTime are kept as text, so any parsing or formatting has to be done by
 * the caller. CallbackHistoryTable wraps a list of these records.
 */
package net.drarimex.nationalgrid.model;

import java.io.Serializable;

public class History implements Serializable {

	private String actionType;
	private String customer;
	/**
	 * Timestamps are raw strings; no date format is enforced here, so two writers can store the
	 * same moment in different text forms.
	 */
	private String deviceDatetime;
	private String email;
	private String genesysRequestID;
	private String id;
	private String lastUpdate;
	private String location;
	private String phone;
	/**
	 * The field keeps the R_Language spelling, and its accessors match it as getR_Language and
	 * setR_Language.
	 */
	private String R_Language;
	private String requestDateTime;
	private String status;
	private String subject;
	private String target;
	private String msgContent;

	public String getActionType() {
		return actionType;
	}

	public String getCustomer() {
		return customer;
	}

	public String getDeviceDatetime() {
		return deviceDatetime;
	}

	public String getEmail() {
		return email;
	}

	public String getGenesysRequestID() {
		return genesysRequestID;
	}

	public String getId() {
		return id;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public String getLocation() {
		return location;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public String getPhone() {
		return phone;
	}

	public String getR_Language() {
		return R_Language;
	}

	public String getRequestDateTime() {
		return requestDateTime;
	}

	public String getStatus() {
		return status;
	}

	public String getSubject() {
		return subject;
	}

	public String getTarget() {
		return target;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setDeviceDatetime(String deviceDatetime) {
		this.deviceDatetime = deviceDatetime;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGenesysRequestID(String genesysRequestID) {
		this.genesysRequestID = genesysRequestID;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setR_Language(String r_Language) {
		this.R_Language = r_Language;
	}

	public void setRequestDateTime(String requestDateTime) {
		this.requestDateTime = requestDateTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
