/*
 * A saved passenger record, built either from raw strings whose coded fields are converted to
 * enums, or from ready enum values. The string constructor reads nationality "0" as TC and
 * anything else as Yabanci, and gender "0" as Female and anything else as Male. getNationalityId
 * and getGenderId turn the enums back into those 0/1 codes. The category string is mapped to a
 * PassengerType and also kept verbatim as categoryName, which the enum constructor leaves null.
 */
package com.torlavan.budo.model;

import com.torlavan.budo.enumtype.Gender;
import com.torlavan.budo.enumtype.NationalityType;
import com.torlavan.budo.enumtype.PassengerType;

import java.util.List;

public class KayitliYolcu {
	String name, surname, nationalityNo, birthdate, categoryId, reversedCategoryType;
	NationalityType nationality;
	Gender gender;
	PassengerType category;
	String id;
	/**
	 * Raw category text from the string constructor, kept even when it maps to the default Tam.
	 */
	String categoryName;

	public KayitliYolcu() {

	}
	public KayitliYolcu(String name, String surname, String nationality,
			String nationalityNo, String birthdate, String gender, String category, 
			String categoryId, String reversedCategoryType, String id) {
		// nationality and gender must be non-null here, or equals throws; "0" is the only code
		// that yields TC or Female.
		if (nationality.equals("0")) {
			this.nationality = NationalityType.TC;
		} else {
			this.nationality = NationalityType.Yabanci;
		}
		if (gender.equals("0")) {
			this.gender = Gender.Female;
		} else {
			this.gender = Gender.Male;
		}
		
		// Tam is the default for null or unmatched text, and the checks below override it in turn.
		// For example, "Ucretsiz" and "UcretsizCocuk" both give UcretsizCocuk, while
		// "UcretliCocuk" matches no check and stays Tam.
		this.category = PassengerType.Tam;
		this.categoryName = category;
		if (PassengerType.Indirimli.toString().equals(category)) {
			this.category = PassengerType.Indirimli;
		}
		
		if (PassengerType.Tam.toString().equals(category)) {
			this.category = PassengerType.Tam;
		}
		
		if ("Ucretsiz".equals(category)) {
			this.category = PassengerType.UcretsizCocuk;
		}

		if (PassengerType.UcretsizCocuk.toString().equals(category)) {
			this.category = PassengerType.UcretsizCocuk;
		}

		this.name = name;
		this.surname = surname;
		this.nationalityNo = nationalityNo;
		this.birthdate = birthdate;
		this.categoryId = categoryId;
		this.reversedCategoryType = reversedCategoryType;
		this.id = id;
	}

	public KayitliYolcu(String name, String surname,
			NationalityType nationality, String nationalityNo, String birthdate,
			Gender gender, PassengerType category, String categoryId, String reversedCategoryType, String id) {
		this.name = name;
		this.surname = surname;
		this.nationality = nationality;
		this.nationalityNo = nationalityNo;
		this.birthdate = birthdate;
		this.gender = gender;
		this.category = category;
		this.categoryId = categoryId;
		this.reversedCategoryType = reversedCategoryType;
		this.id = id;
	}

	/**
	 * Builds one "name surname" label per passenger in list order, and a null part prints as
	 * "null". Reads only its argument.
	 */
	public String[] ListToStringArray(List<KayitliYolcu> list1) {
		String[] tempStrings = new String[list1.size()];
		for (int i = 0; i < list1.size(); i++) {
			tempStrings[i] = list1.get(i).getName() + " "
					+ list1.get(i).getSurname();
		}

		return tempStrings;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public NationalityType getNationality() {
		return nationality;
	}

	/**
	 * Reverses the string constructor's code: TC gives 0, and any other value, null included,
	 * gives 1.
	 */
	public int getNationalityId() {
		return nationality == NationalityType.TC ? 0 : 1;
	}

	public void setNationality(NationalityType nationality) {
		this.nationality = nationality;
	}

	public Gender getGender() {
		return gender;
	}

	/**
	 * Female gives 0, and anything else, null included, gives 1, matching the constructor's "0"
	 * check.
	 */
	public int getGenderId() {
		return gender == Gender.Female ? 0 : 1;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public PassengerType getCategory() {
		return category;
	}

	public void setCategory(PassengerType category) {
		this.category = category;
	}

	public String getReversedCategoryType() {
		return reversedCategoryType;
	}

	public void setReversedCategoryType(String reversedCategoryType) {
		this.reversedCategoryType = reversedCategoryType;
	}
	
}
