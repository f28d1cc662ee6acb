/*
 * Bundles the four values myUTCCurTime, myDayOfWeek, srvcStart and srvcEnd, set once by the
 * constructor; with no setters, each getter returns exactly what was passed in.
 */
package net.drarimex.nationalgrid.model;

import org.joda.time.DateTime;

public class CalculatedDateModel {
	private DateTime myUTCCurTime;
	private int myDayOfWeek;
	private DateTime srvcStart;
	private DateTime srvcEnd;

	public CalculatedDateModel(DateTime myUTCCurTime, int myDayOfWeek, DateTime srvcStart, DateTime srvcEnd) {
		this.myUTCCurTime = myUTCCurTime;
		// The day number is not range-checked; whatever int the caller passes is kept.
		this.myDayOfWeek = myDayOfWeek;
		this.srvcStart = srvcStart;
		this.srvcEnd = srvcEnd;
	}

	public int getMyDayOfWeek() {
		return myDayOfWeek;
	}

	public DateTime getMyUTCCurTime() {
		return myUTCCurTime;
	}

	public DateTime getSrvcEnd() {
		return srvcEnd;
	}

	public DateTime getSrvcStart() {
		return srvcStart;
	}

}
