/*
 * Ship record with its passenger count and seating halls, all held as strings. Neither constructor
 * sets the salon list, so it stays null until setSalonList is called. Salon is an inner class, so
 * creating one needs a Gemi instance, as in gemi.new Salon(...).
 */
package com.torlavan.budo.model;

import java.util.List;

public class Gemi {
	private String id;
	private String name;
	private String passengerCount;
	private List<Salon> salonList;

	public Gemi() {

	}

	public Gemi(String id, String name, String passengerCount) {
		this.id = id;
		this.name = name;
		this.passengerCount = passengerCount;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPassengerCount() {
		return passengerCount;
	}

	public List<Salon> getSalonList() {
		return salonList;
	}

	public void setSalonList(List<Salon> salonList) {
		this.salonList = salonList;
	}

	public class Salon {
		private String id;
		private String name;
		private String startSeat;
		private String endSeat;

		public Salon(String id, String name, String startSeat, String endSeat) {
			this.id = id;
			this.name = name;
			this.startSeat = startSeat;
			this.endSeat = endSeat;
		}

		public String getName() {
			return name;
		}

		public String getStartSeat() {
			return startSeat;
		}

		public String getEndSeat() {
			return endSeat;
		}
	}
}
