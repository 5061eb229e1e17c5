/*
 * Groups three mutable data holders with getters and setters. BiletKaydet carries two voyage IDs,
 * a VoyageType, a phone number and an email address, a Fatura flag with a Fatura object, and a
 * KrediKart. All three are non-static inner classes, so creating one needs an enclosing Processors
 * instance, as in new Processors().new Fatura(). The shown setters only assign their argument and
 * do no validation.
 */
package com.torlavan.budo.service;

import com.torlavan.budo.enumtype.VoyageType;

public class Processors {
	
	public class BiletKaydet{
		/**
		 * Fields are package-private, so code in the same package can read them without the
		 * getters.
		 */
		String gidisSeferId;
		String donusSeferId;
		/**
		 * Defaults to false; setting it neither creates nor requires a Fatura, which stays null
		 * until setFatura is called.
		 */
		boolean isFaturaRequested;
		Fatura fatura;
		KrediKart krediKart;
		VoyageType voyageType;
		String mobilePhone;
		String emailAddress;
		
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
		public boolean isFaturaRequested() {
			return isFaturaRequested;
		}
		public void setFaturaRequested(boolean isFaturaRequested) {
			this.isFaturaRequested = isFaturaRequested;
		}
		public Fatura getFatura() {
			return fatura;
		}
		public void setFatura(Fatura fatura) {
			this.fatura = fatura;
		}
		public KrediKart getKrediKart() {
			return krediKart;
		}
		public void setKrediKart(KrediKart krediKart) {
			this.krediKart = krediKart;
		}
		public VoyageType getVoyageType() {
			return voyageType;
		}
		public void setVoyageType(VoyageType voyageType) {
			this.voyageType = voyageType;
		}
		
		public String getMobilePhone() {
			return mobilePhone;
		}
		public void setMobilePhone(String mobilePhone) {
			this.mobilePhone = mobilePhone;
		}
		public String getEmailAddress() {
			return emailAddress;
		}
		public void setEmailAddress(String emailAddress) {
			this.emailAddress = emailAddress;
		}
		
		
		
	}
	
    public class Fatura{
    	String firmaName;
    	String vergiDaire;
    	String vergiNo;
    	String address;
		/**
		 * Leaves all four fields null, to be filled through setters.
		 */
		public Fatura(){}
		/**
		 * Stores all four arguments unchecked; null or empty values are kept as given.
		 */
		public Fatura(String firmaName, String vergiDaire, String vergiNo,
				String address) {
			super();
			this.address = address;
			this.firmaName = firmaName;
			this.vergiDaire = vergiDaire;
			this.vergiNo = vergiNo;
		}
		public String getFirmaName() {
			return firmaName;
		}
		public void setFirmaName(String firmaName) {
			this.firmaName = firmaName;
		}
		public String getVergiDaire() {
			return vergiDaire;
		}
		public void setVergiDaire(String vergiDaire) {
			this.vergiDaire = vergiDaire;
		}
		public String getVergiNo() {
			return vergiNo;
		}
		public void setVergiNo(String vergiNo) {
			this.vergiNo = vergiNo;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
    }
	
	public class KrediKart{
		/**
		 * Kept as strings, so leading zeros in the month or card number survive;
		 * Constants.CheckCreditCard is a separate check.
		 */
		String cardNumber;
		String month;
		String year;
		String ccv2;
		String owner;
		public KrediKart(){}
		/**
		 * Argument order is cardNumber, month, year, ccv2, owner; swapping month and year still
		 * compiles, because every parameter is a String.
		 */
		public KrediKart(String cardNumber, String month, String year,
				String ccv2, String owner) {
			super();
			this.cardNumber = cardNumber;
			this.ccv2 = ccv2;
			this.month = month;
			this.year = year;
			this.owner = owner;
		}
		public String getCardNumber() {
			return cardNumber;
		}
		public void setCardNumber(String cardNumber) {
			this.cardNumber = cardNumber;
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
		public String getCcv2() {
			return ccv2;
		}
		public void setCcv2(String ccv2) {
			this.ccv2 = ccv2;
		}
		public String getOwner() {
			return owner;
		}
		public void setOwner(String owner) {
			this.owner = owner;
		}	
	}
}
