/*
 * Route with a name and an id; the constructor takes the name first. ListToStringArray ignores its
 * own instance and works only on the list passed in, so any Guzergah can convert a list.
 */
package com.torlavan.budo.model;

import java.util.List;

public class Guzergah {
	private String name;
	private String id;

	public Guzergah() {

	}

	public Guzergah(String name, String id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * One entry per route, in list order: its name.
	 */
	public String[] ListToStringArray(List<Guzergah> list1) {
		String[] tempStrings = new String[list1.size()];
		for (int i = 0; i < list1.size(); i++) {
			tempStrings[i] = list1.get(i).getName();
		}

		return tempStrings;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
