/*
 * A serializable holder of fourteen string fields, each set once by the constructor through its
 * setter and exposed by a plain getter and setter. It does no parsing, checking or null handling,
 * so every value comes back exactly as stored.
 */
package com.torlavan.budo.model;

import java.io.Serializable;

public class ModelTicketChange3D implements Serializable {
	private String kullaniciAdi;
	private String sifre;
	private String number;
	private String month;
	private String year;
	private String cv2;
	private String yenisefer;
	private String eskiid;
	private String cep;
	private String email;
	private String kartsahibi;
	private String ftip;
	private String butun;
	/**
	 * The field starts with a capital S while the constructor parameter is sessionID, so
	 * setSessionID can assign it without this.
	 */
	private String SessionID;
	
	
	
	/**
	 * The parameter order matches the field declaration order, and each value, null included, goes
	 * straight to its setter.
	 */
	public ModelTicketChange3D(String kullaniciAdi, String sifre, String number, String month, String year, String cv2,
			String yenisefer, String eskiid, String cep, String email, String kartsahibi, String ftip,
			String butun, String sessionID) {
		// Calls Object's constructor, which has no other effect.
		super();
		setKullaniciAdi(kullaniciAdi);
		setSifre(sifre);
		setNumber(number);
		setMonth(month);
		setYear(year);
		setCv2(cv2);
		setYenisefer(yenisefer);
		setEskiid(eskiid);
		setCep(cep);
		setEmail(email);
		setKartsahibi(kartsahibi);
		setFtip(ftip);
		setButun(butun);
		setSessionID(sessionID);
	}
	public String getKullaniciAdi() {
		return kullaniciAdi;
	}
	public void setKullaniciAdi(String kullaniciAdi) {
		this.kullaniciAdi = kullaniciAdi;
	}
	public String getSifre() {
		return sifre;
	}
	public void setSifre(String sifre) {
		this.sifre = sifre;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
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
	public String getYenisefer() {
		return yenisefer;
	}
	public void setYenisefer(String yenisefer) {
		this.yenisefer = yenisefer;
	}
	public String getEskiid() {
		return eskiid;
	}
	public void setEskiid(String eskiid) {
		this.eskiid = eskiid;
	}
	public String getCep() {
		return cep;
	}
	public void setCep(String cep) {
		this.cep = cep;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getKartsahibi() {
		return kartsahibi;
	}
	public void setKartsahibi(String kartsahibi) {
		this.kartsahibi = kartsahibi;
	}
	public String getFtip() {
		return ftip;
	}
	public void setFtip(String ftip) {
		this.ftip = ftip;
	}
	public String getButun() {
		return butun;
	}
	public void setButun(String butun) {
		this.butun = butun;
	}
	public String getSessionID() {
		return SessionID;
	}
	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}
	
	
}
