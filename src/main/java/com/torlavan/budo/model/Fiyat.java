/*
 * A named price tied to a direction string, plus helpers that treat a list of such prices as a
 * table. The helpers list a list's distinct directions in first-seen order, filter it to one
 * direction, or look up a price by name. They read only their list argument and never this
 * instance's fields, so any instance can call them.
 */
package com.torlavan.budo.model;

import java.util.List;
import java.util.Vector;

public class Fiyat {
	private String name;
	private double price;
	private String direction;

	public Fiyat() {

	}

	public Fiyat(String name, double price, String direction) {
		this.name = name;
		this.price = price;
		this.direction = direction;
	}
	public Fiyat(String name, String priceString, String direction) {
		this.name = name;
		// Accepts a comma as the decimal separator, so "12,50" becomes 12.5; null or non-numeric
		// text throws.
		price = Double.parseDouble(priceString.replaceAll(",", "."));
		this.direction = direction;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}
	
	/**
	 * Formats in the default locale, then swaps a comma separator for a dot, so 12.5 prints as
	 * "12.50" under either convention.
	 */
	public String getPrettyPrice() {
		return String.format("%.2f", price).replaceAll(",", ".");
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	/*
	 * Returns non-repeating direction array
	 */
	public String[] getPriceDirections(List<Fiyat> priceList) {
		List<String> tempList = new Vector<String>();
		for (Fiyat item : priceList) {
			// Vector.contains uses equals, so directions that differ only in case stay as separate
			// entries.
			if (!tempList.contains(item.getDirection())) {
				tempList.add(item.getDirection());
			}
		}
		String[] result = new String[tempList.size()];
		for (int i = 0; i < tempList.size(); i++) {
			result[i] = tempList.get(i);
		}

		return result;
	}

	/*
	 * Returns only the prices of the specified direction
	 */
	public List<Fiyat> getDirectionPrices(List<Fiyat> priceList, String direction) {
		List<Fiyat> result = new Vector<Fiyat>();
		for (Fiyat item : priceList) {
			// This match ignores case, unlike the duplicate check above; an item with a null
			// direction throws.
			if (item.getDirection().equalsIgnoreCase(direction)) {
				result.add(item);
			}
		}
		return result;
	}

	@Deprecated
	public double getPriceByCategoryName(String categoryName,
			List<Fiyat> priceList) {
		// Returns 0 when no item has exactly this name; when names repeat, the first match wins.
		double price = 0;
		for (Fiyat item : priceList) {
			if (item.getName() != null && item.getName().equals(categoryName)) {
				price = item.getPrice();
				break;
			}
		}

		return price;
	}
}
