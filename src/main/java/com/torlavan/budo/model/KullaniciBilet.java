/*
 * A purchased ticket record built from strings, with the amount parsed to a double and the trip
 * and sale times kept as text. Getters reshape the stored text for display. Dashes in trip names
 * become line breaks, "dd.MM.yyyy HH:mm:ss" times lose their seconds, and an outbound trip whose
 * text starts with "any" reads as empty, along with its id.
 */
package com.torlavan.budo.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KullaniciBilet {

	String id, pnr, sefer, seferId, satisNokta, gemi, seferTarih, satisTarih, gidisSefer, gidisSeferId;
	double totalAmount;

	public KullaniciBilet() {

	}

	public KullaniciBilet(String id, String pnr, String sefer, String seferId,
			String satisNokta, String gemi, String seferTarih,
			String satisTarih, String totalAmount, String gidisSefer, String gidisSeferId) {

		this.id = id;
		this.pnr = pnr;
		this.sefer = sefer;
		this.seferId = seferId;
		this.satisNokta = satisNokta;
		this.gemi = gemi;
		this.seferTarih = seferTarih;
		this.satisTarih = satisTarih;
		// Accepts a comma decimal separator, so "150,75" becomes 150.75; null or non-numeric text
		// throws.
		this.totalAmount = Double.parseDouble(totalAmount.replaceAll(",", "."));
		this.gidisSefer = gidisSefer;
		this.gidisSeferId = gidisSeferId;		
	}

	public String getId() {
		return id;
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

	public String getSefer() {
		return sefer.replaceAll("-", "\n");
	}

	public void setSefer(String sefer) {
		this.sefer = sefer;
	}

	public String getSeferId() {
		return seferId;
	}

	public void setSeferId(String seferId) {
		this.seferId = seferId;
	}

	public String getSatisNokta() {
		return satisNokta;
	}

	public void setSatisNokta(String satisNokta) {
		this.satisNokta = satisNokta;
	}

	public String getGemi() {
		return gemi;
	}

	public void setGemi(String gemi) {
		this.gemi = gemi;
	}

	public String getSeferTarih() {
		String result = "";
		try {
			// A value in the seconds pattern comes back without its seconds. On any parse failure,
			// null included, the stack trace is printed and the stored text is returned unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			Date tempDate = sdf.parse(seferTarih);
			sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			result = sdf.format(tempDate);
		} catch (Exception e) {
			e.printStackTrace();
			result = seferTarih;
		}
		return result;
	}
	/**
	 * Returns null when seferTarih is null or does not fit the seconds pattern.
	 */
	public Date getSeferTarihDate() {
		Date result = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			result = sdf.parse(seferTarih);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setSeferTarih(String seferTarih) {
		this.seferTarih = seferTarih;
	}

	public String getSatisTarih() {
		String result = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			Date tempDate = sdf.parse(satisTarih);
			sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			result = sdf.format(tempDate);
		} catch (Exception e) {
			e.printStackTrace();
			result = satisTarih;
		}
		return result;
	}

	public void setSatisTarih(String satisTarih) {
		this.satisTarih = satisTarih;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		// Uses the same comma-to-dot parsing as the constructor, taking text while getTotalAmount
		// returns a double.
		this.totalAmount = Double.parseDouble(totalAmount.replaceAll(",", "."));
	}

	public String getGidisSefer() {
		// gidisSefer must be non-null, and a value starting with "any" is shown as "".
		return gidisSefer.startsWith("any") ? "" : gidisSefer.replaceAll("-", "\n");
	}

	public void setGidisSefer(String gidisSefer) {
		this.gidisSefer = gidisSefer;
	}

	public String getGidisSeferId() {
		// Tests gidisSefer rather than gidisSeferId, so the id is blanked whenever the trip text
		// starts with "any".
		return gidisSefer.startsWith("any") ? "" : gidisSeferId;
	}

	public void setGidisSeferId(String gidisSeferId) {
		this.gidisSeferId = gidisSeferId;
	}



}
