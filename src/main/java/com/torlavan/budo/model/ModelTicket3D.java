/*
 * A serializable bundle of ids, oid, amount, rnd, pan, Month, Year and cv2 values, all kept as
 * strings. The constructor routes every argument through its setter. toString joins the fields
 * into a query string with a fixed key order, turning null, empty or the literal text "null" into
 * an empty value.
 */
package com.torlavan.budo.model;

import java.io.Serializable;

public class ModelTicket3D implements Serializable {
	private String gidisId;
	private String donusId;
	private String oid;
	private String amount;
	private String tabId;
	private String rnd;
	private String allTicketChange;
	private String pan;
	private String month;
	private String year;
	private String cv2;
	private String gidisSeferId;
	private String donusSeferId;
	private String changeId;
	
	/**
	 * The argument order differs from the field order, since changeId comes first.
	 */
	public ModelTicket3D(String changeId, String gidisId, String donusId, String oid, String amount, String tabId, String rnd, String allTicketChange, String pan, String month, String year, String cv2,
			String gidisSeferId, String donusSeferId) {
		super();
		setChangeId(changeId);
		setGidisId(gidisId);
		setDonusId(donusId);
		setOid(oid);
		setAmount(amount);
		setTabId(tabId);
		setRnd(rnd);
		setAllTicketChange(allTicketChange);
		setPan(pan);
		setMonth(month);
		setYear(year);
		setCv2(cv2);
		setGidisSeferId(gidisSeferId);
		setDonusSeferId(donusSeferId);
	}
	

	/**
	 * Keys run oid, rnd, amount, GidisSeferId, DonusSeferId, tabid, GidisId, DonusId, ChangeId,
	 * AllTicketChange, pan, Month, Year, cv2, keeping the mixed case shown. Values are appended as
	 * is with no URL encoding, so a value containing '&' or '=' adds split points. Example: oid
	 * "A1" with rnd null gives "oid=A1&rnd=&amount=...".
	 */
	@Override
	public String toString() {
		return "oid=" + normalize(getOid()) + "&rnd=" + normalize(getRnd()) +  "&amount=" + normalize(getAmount())
				+ "&GidisSeferId=" + normalize(getGidisSeferId()) + "&DonusSeferId=" + normalize(getDonusSeferId())
				+ "&tabid=" + normalize(getTabId()) 
				+ "&GidisId=" + normalize(getGidisId()) + "&DonusId=" + normalize(getDonusId()) 
				+ "&ChangeId=" + normalize(getChangeId())
				+ "&AllTicketChange=" + normalize(getAllTicketChange()) 
				+ "&pan=" + normalize(getPan())
				+ "&Month=" + normalize(getMonth()) + "&Year=" + normalize(getYear())
				+ "&cv2=" + normalize(getCv2())
				;
	}


	/**
	 * Maps null, "" and the exact four-letter text "null" to ""; anything else, including " " or
	 * "NULL", passes through unchanged.
	 */
	private String normalize(String string) {
		if(string == null || string.length() == 0 || string.equals("null")) {
			return "";
		} else {
			return string;
		}
	}


	public String getGidisId() {
		return gidisId;
	}


	public void setGidisId(String gidisId) {
		this.gidisId = gidisId;
	}


	public String getDonusId() {
		return donusId;
	}


	public void setDonusId(String donusId) {
		this.donusId = donusId;
	}


	public String getOid() {
		return oid;
	}


	public void setOid(String oid) {
		this.oid = oid;
	}


	public String getAmount() {
		return amount;
	}


	public void setAmount(String amount) {
		this.amount = amount;
	}


	public String getTabId() {
		return tabId;
	}


	public void setTabId(String tabId) {
		this.tabId = tabId;
	}


	public String getRnd() {
		return rnd;
	}


	public void setRnd(String rnd) {
		this.rnd = rnd;
	}


	public String getAllTicketChange() {
		return allTicketChange;
	}


	public void setAllTicketChange(String allTicketChange) {
		this.allTicketChange = allTicketChange;
	}


	public String getPan() {
		return pan;
	}


	public void setPan(String pan) {
		this.pan = pan;
	}


	public String getMonth() {
		return month;
	}


	public void setMonth(String month) {
		this.month = month;
	}


	public String getYear() {
		return year;
	}


	public void setYear(String year) {
		this.year = year;
	}


	public String getCv2() {
		return cv2;
	}


	public void setCv2(String cv2) {
		this.cv2 = cv2;
	}


	public String getGidisSeferId() {
		return gidisSeferId;
	}


	public void setGidisSeferId(String gidisSeferId) {
		this.gidisSeferId = gidisSeferId;
	}


	public String getDonusSeferId() {
		return donusSeferId;
	}


	public void setDonusSeferId(String donusSeferId) {
		this.donusSeferId = donusSeferId;
	}


	public String getChangeId() {
		return changeId;
	}


	public void setChangeId(String changeId) {
		this.changeId = changeId;
	}


}
