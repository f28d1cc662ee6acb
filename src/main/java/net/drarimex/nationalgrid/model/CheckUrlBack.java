/*
 * Carries a single urlBackend string through a getter and setter, with no checks.
 */
package net.drarimex.nationalgrid.model;

public class CheckUrlBack {
	private String urlBackend;

	public String getUrlBackend() {
		return urlBackend;
	}

	public void setUrlBackend(String urlBackend) {
		this.urlBackend = urlBackend;
	}
	
}
