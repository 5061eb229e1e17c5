/*
 * Holder for two account replies: Login with a name and an id, and UserDetails with the profile
 * fields. Both are inner classes, so each needs an outer instance to be created, as in new
 * Kullanici().new Login(name, id). UserDetails takes no constructor arguments; its fields start as
 * null and are filled through setters.
 */
package com.torlavan.budo.model;

import com.torlavan.budo.enumtype.Gender;
import com.torlavan.budo.enumtype.NationalityType;

public class Kullanici {

	public Kullanici() {

	}

	/**
	 * An id of "0" means the login failed.
	 */
	public class Login {
		private String name;
		private String id;

		/**
		 * Takes the name first, then the id.
		 */
		public Login(String name, String id) {
			this.name = name;
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}
	}

	public class UserDetails {
		private String name, surname, tcNumber, birthdate, email, mobilePhone, userCategoryId, userCategoryName;
		private NationalityType nationality;
		private Gender gender;

		public UserDetails() {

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

		public String getTcNumber() {
			return tcNumber;
		}

		public void setTcNumber(String tcNumber) {
			this.tcNumber = tcNumber;
		}

		public String getBirthdate() {
			return birthdate;
		}

		public void setBirthdate(String birthdate) {
			this.birthdate = birthdate;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getMobilePhone() {
			return mobilePhone;
		}

		public void setMobilePhone(String mobilePhone) {
			this.mobilePhone = mobilePhone;
		}

		public String getUserCategoryId() {
			return userCategoryId;
		}

		public void setUserCategoryId(String userCategoryId) {
			this.userCategoryId = userCategoryId;
		}

		public String getUserCategoryName() {
			return userCategoryName;
		}

		public void setUserCategoryName(String userCategoryName) {
			this.userCategoryName = userCategoryName;
		}

		public NationalityType getNationality() {
			return nationality;
		}

		public void setNationality(NationalityType nationality) {
			this.nationality = nationality;
		}

		/**
		 * "0" means TC, any other value Yabanci.
		 */
		public void setNationality(String nationality) {
			// equals is called on the literal, so a null argument doesn't throw: null, "1" or ""
			// all map to Yabanci.
			this.nationality = "0".equals(nationality) ? NationalityType.TC : NationalityType.Yabanci;
		}

		public Gender getGender() {
			return gender;
		}

		public void setGender(Gender gender) {
			this.gender = gender;
		}

		/**
		 * "0" means Female, any other value Male.
		 */
		public void setGender(String gender) {
			// As with nationality, null or any text other than "0" maps to Male without throwing.
			this.gender = "0".equals(gender) ? Gender.Female : Gender.Male;
		}
	}
}
