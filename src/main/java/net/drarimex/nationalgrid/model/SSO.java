/*
 * Holds one SSO configuration record of six strings: id, lastUpdate, localCallBackUrl,
 * remoteEndPointUrl, SSOCode and SSOType. Each has a plain getter and setter with no checks, and
 * SSOTable wraps a list of these records.
 */
package net.drarimex.nationalgrid.model;

public class SSO {

	private String id;
	/**
	 * lastUpdate is kept as text, and no date format is enforced.
	 */
	private String lastUpdate;
	private String localCallBackUrl;
	private String remoteEndPointUrl;
	private String SSOCode;
	private String SSOType;

	public String getId() {
		return id;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public String getLocalCallBackUrl() {
		return localCallBackUrl;
	}

	public String getRemoteEndPointUrl() {
		return remoteEndPointUrl;
	}

	public String getSSOCode() {
		return SSOCode;
	}

	public String getSSOType() {
		return SSOType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setLocalCallBackUrl(String localCallBackUrl) {
		this.localCallBackUrl = localCallBackUrl;
	}

	public void setRemoteEndPointUrl(String remoteEndPointUrl) {
		this.remoteEndPointUrl = remoteEndPointUrl;
	}

	public void setSSOCode(String SSOCode) {
		this.SSOCode = SSOCode;
	}

	public void setSSOType(String SSOType) {
		this.SSOType = SSOType;
	}
}
