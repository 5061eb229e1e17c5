package com.torlavan.budo.model;

import java.util.List;

/**
 * A passenger category. reversedType is copied onto each saved passenger built from this category.
 */
public class Kategori {
	private String name;
	private String id;
	private String reversedType;

	public Kategori() {

	}

	/**
	 * reversedType is "1" for Tam, "3" for the free categories and "2" for the rest.
	 */
	public Kategori(String name, String id, String reversedType) {
		this.name = name;
		this.id = id;
		this.reversedType = reversedType;
	}

	/**
	 * One entry per category, in list order: its name.
	 */
	public String[] ListToStringArray(List<Kategori> list1) {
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

	/**
	 * Null for a category built with the empty constructor.
	 */
	public String getReversedType() {
		return reversedType;
	}
}
