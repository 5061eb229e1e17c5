package com.torlavan.budo.model;

import java.util.List;

public class Sefer {
	private String id, guzergah, kalkisSaati, yolcuSayisi, koltukSayisi, tarih, saat, aciklama;
	private double tutar;
	private boolean enable;

	public Sefer() {

	}

	/**
	 * Accepts a comma decimal in tutar; an unparsable tutar throws.
	 */
	public Sefer(String id, String guzergah, String kalkisSaati, String yolcuSayisi, String koltukSayisi,
			String tarih, String saat, String aciklama, String tutar, boolean enable) {
		this.id = id;
		this.guzergah = guzergah;
		this.kalkisSaati = kalkisSaati;
		this.yolcuSayisi = yolcuSayisi;
		this.koltukSayisi = koltukSayisi;
		this.tarih = tarih;
		this.saat = saat;
		this.aciklama = aciklama;
		// For example "62,00" becomes "62.00" and then 62.0. Every comma is replaced, so
		// "1.062,00" becomes "1.062.00" and throws NumberFormatException.
		this.tutar = Double.parseDouble(tutar.replaceAll(",", "."));
		this.enable = enable;
	}

	/**
	 * One entry per voyage, in list order: its departure time "HH:mm" alone, since the chosen
	 * text is turned into a number.
	 */
	public String[] ListToStringArray(List<Sefer> list1) {
		String[] tempStrings = new String[list1.size()];
		for (int i = 0; i < list1.size(); i++) {
			tempStrings[i] = list1.get(i).kalkisSaati;
		}

		return tempStrings;
	}

	public String getId() {
		return id;
	}

	public String getYolcuSayisi() {
		return yolcuSayisi;
	}

	public String getKoltukSayisi() {
		return koltukSayisi;
	}

	public String getTarih() {
		return tarih;
	}

	public double getTutar() {
		return tutar;
	}
}
