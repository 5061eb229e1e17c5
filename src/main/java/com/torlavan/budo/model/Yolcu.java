/*
 * A passenger being entered for booking, filled by one of four make methods. Each make method
 * fixes the PassengerType and category id and copies the given personal fields. Full-fare, free
 * and child passengers get a hard-coded category id, while a discounted passenger takes both its
 * id and discount type from the caller. The create methods switch only the category, and no method
 * clears fields that an earlier call set.
 */
package com.torlavan.budo.model;

import com.torlavan.budo.enumtype.Gender;
import com.torlavan.budo.enumtype.NationalityType;
import com.torlavan.budo.enumtype.PassengerType;

public class Yolcu {
	private PassengerType passengerCategory;
	private NationalityType passengerNationality;
	private Gender passengerGender;
	private String passengerCatId;
	private String name;
	private String surname;
	private String nationalityNo;
	private String birthDate;
	private String discountType;
	/**
	 * Set only by makeFreePassenger, makeChildPassenger and setParent; stays 0 otherwise.
	 */
	int parent;

	public void makeFullFarePassenger(String name, String surname,
			boolean isTCSelected, String nationalityNo, String birthDate,
			boolean isFemaleSelected) {
		passengerCategory = PassengerType.Tam;
		// Fixed category id for Tam, returned unchanged by getPassengerCatId.
		passengerCatId = "0e54c9b9-a617-e211-b299-b6b8d077f91a";
		this.name = name;
		this.surname = surname;
		if (isTCSelected) {
			passengerNationality = NationalityType.TC;

		} else {
			passengerNationality = NationalityType.Yabanci;
		}
		this.nationalityNo = nationalityNo;
		this.birthDate = birthDate;
		// isFemaleSelected false gives Male, just as isTCSelected false gives Yabanci above.
		if (isFemaleSelected) {
			passengerGender = Gender.Female;

		} else {
			passengerGender = Gender.Male;
		}
	}

	/**
	 * The parameter order differs from makeFullFarePassenger: parent and birthDate come before the
	 * nationality flag and nationalityNo.
	 */
	public void makeFreePassenger(String name, String surname, int parent,
			String birthDate, boolean isTCSelected,
			String nationalityNo, boolean isFemaleSelected) {

		passengerCategory = PassengerType.UcretsizCocuk;
		passengerCatId = "b5cfdf89-fac9-e211-8b9c-a5836cf0ee2a";
		this.name = name;
		this.surname = surname;
		this.parent = parent;
		this.birthDate = birthDate;
		this.nationalityNo = nationalityNo;
		
		if (isTCSelected) {
			passengerNationality = NationalityType.TC;

		} else {
			passengerNationality = NationalityType.Yabanci;
		}
		if (isFemaleSelected) {
			passengerGender = Gender.Female;

		} else {
			passengerGender = Gender.Male;
		}
	}

	/**
	 * Unlike the other make methods, passengerCatId comes from the caller here; discountType is
	 * set only here and by its setter.
	 */
	public void makeDiscountedPassenger(String discountType, String passengerCatId, String name,
			String surname, boolean isTCSelected,
			String nationalityNo, String birthDate,
			boolean isFemaleSelected) {

		passengerCategory = PassengerType.Indirimli;
		this.discountType = discountType;
		this.passengerCatId = passengerCatId;
		this.name = name;
		this.surname = surname;

		if (isTCSelected) {
			passengerNationality = NationalityType.TC;

		} else {
			passengerNationality = NationalityType.Yabanci;
		}
		this.nationalityNo = nationalityNo;
		this.birthDate = birthDate;
		if (isFemaleSelected) {
			passengerGender = Gender.Female;

		} else {
			passengerGender = Gender.Male;
		}

	}

	/**
	 * Sets no nationality, gender or nationality number, so those keep whatever an earlier call or
	 * setter left, which is null on a fresh object.
	 */
	public void makeChildPassenger(String name, String surname, int parent,
			String birthDate) {
		passengerCategory = PassengerType.UcretliCocuk;
		passengerCatId = "a02fd5e5-a617-e211-b299-b6b8d077f91a";
		this.name = name;
		this.surname = surname;
		this.parent = parent;
		this.birthDate = birthDate;
	}

	

	/**
	 * Changes only passengerCategory; passengerCatId, discountType and parent keep their earlier
	 * values.
	 */
	public void createFullFarePassenger() {
		passengerCategory = PassengerType.Tam;
		
	}

	public void createDiscountedPassenger() {
		passengerCategory = PassengerType.Indirimli;
	}

	public void createChildPassenger() {
		passengerCategory = PassengerType.UcretliCocuk;
	}

	public void createFreePassenger() {
		passengerCategory = PassengerType.UcretsizCocuk;
	}

	public PassengerType getPassengerCategory() {
		return passengerCategory;
	}

	public void setPassengerCategory(PassengerType passengerCategory) {
		this.passengerCategory = passengerCategory;
	}

	public NationalityType getPassengerNationality() {
		return passengerNationality;
	}

	public void setPassengerNationality(NationalityType passengerNationality) {
		this.passengerNationality = passengerNationality;
	}

	public Gender getPassengerGender() {
		return passengerGender;
	}

	public void setPassengerGender(Gender passengerGender) {
		this.passengerGender = passengerGender;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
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

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public String getDiscountType() {
		return discountType;
	}

	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}

	public String getPassengerCatId() {
		return passengerCatId;
	}

	/**
	 * The parameter is named passengerTypeId, but it sets passengerCatId.
	 */
	public void setPassengerCatId(String passengerTypeId) {
		this.passengerCatId = passengerTypeId;
	}

}
