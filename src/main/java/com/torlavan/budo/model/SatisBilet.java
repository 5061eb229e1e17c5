/*
 * Sold-ticket row. Every value, including the amount, seat number and refund field, is held as
 * text and is filled only through setters after the empty constructor. The id has a setter but no
 * getter, so once set it can't be read back through this class; the other fields have both.
 */
package com.torlavan.budo.model;

public class SatisBilet {
	private String id, pnr, name, nationality, nationalityNo, birthDate, category, saloon, seatNo, totalAmount, iade;

	public SatisBilet() {

	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPnr() {
		return pnr;
	}

	public void setPnr(String pnr) {
		this.pnr = pnr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getNationalityNo() {
		return nationalityNo;
	}

	public void setNationalityNo(String nationalityNo) {
		this.nationalityNo = nationalityNo;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSaloon() {
		return saloon;
	}

	public void setSaloon(String saloon) {
		this.saloon = saloon;
	}

	public String getSeatNo() {
		return seatNo;
	}

	public void setSeatNo(String seatNo) {
		this.seatNo = seatNo;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	/**
	 * The amount stays a string, so any arithmetic or formatting is left to the caller.
	 */
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getIade() {
		return iade;
	}

	public void setIade(String iade) {
		this.iade = iade;
	}
}
