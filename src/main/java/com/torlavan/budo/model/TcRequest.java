package com.torlavan.budo.model;

/**
 * The identity check's reply; a service status of "OK" means verified.
 */
public class TcRequest {
	/**
	 * Values are kept as given; nothing is checked or converted here.
	 */
	private String name, lastName, birthDay, other, serviceStatus;
	private boolean gender;

	/**
	 * gender is true for Male.
	 */
	public TcRequest(String name, String lastName, boolean gender, String birthDay, String other,
			String serviceStatus) {
		this.name = name;
		this.lastName = lastName;
		this.gender = gender;
		this.birthDay = birthDay;
		this.other = other;
		this.serviceStatus = serviceStatus;
	}

	public String getName() {
		return name;
	}

	public String getLastName() {
		return lastName;
	}

	public boolean isGender() {
		return gender;
	}

	public String getBirthDay() {
		return birthDay;
	}

	/**
	 * Compare with "OK".equals so that a null status reads as unverified.
	 */
	public String getServiceStatus() {
		return serviceStatus;
	}
}
