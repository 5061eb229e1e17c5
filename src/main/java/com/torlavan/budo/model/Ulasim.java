/*
 * Contact point with a name, address, phone and map coordinates, all set once in the constructor,
 * with no setters. Latitude and longitude stay strings, so callers must parse them before any
 * numeric use.
 */
package com.torlavan.budo.model;

public class Ulasim {
	private String name, address, telephone, latitude, longitude;

	public Ulasim(String name, String address, String telephone, String latitude, String longitude) {
		this.name = name;
		this.address = address;
		this.telephone = telephone;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
