package com.torlavan.budo.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain result holder. Nothing initialises the lists, so DonusBiletler, GidisBiletler and pnrs
 * stay null unless assigned.
 */
public class PaymentResults {	

	public String Status;
	public String ErrorMessage;
	public List<YBilet> DonusBiletler;
	public List<YBilet> GidisBiletler;
	public ArrayList<String> pnrs;
	
	/**
	 * Every field, amounts and dates included, is kept as a String. Callers parse them themselves.
	 */
	public static class YBilet{
		//bilet bilgileri
		public String bilet;//bilet numarası
		public String qr;//bilet qr kodu
		
		//yolcu bilgileri
		public String adsoyad;//yolcunun adı soyadı
		public String tc; //yolcunun tc kimlik nosu
		public String id;
		public String kart;
		
		//hizmet bilgileri
		public String hizmet;//yolcunun aldıgı hizmet
		
		//sefer bilgileri
		public String otarih;
		public String kalkis;//sefer kalkış
		public String varis;//sefer varış
		public String saat;//sefer saat
		public String firma;
		public String Uyruk;//yolcunun uyruğu
		public String by;
		public String DogumTarihi;//yolcunun dogum tarihi
		public String salon;
		public String adres;
		
		//koltuk bilgileri
		public String koltuk;//yolcunun koltuğu
		
		
		//diger bilgiler
		public String Cinsiyet;
		
		//bilet tutarı bilgileri
		public String toplam;//biletin toplam tutarı
		public String kdv;//biletin kdv tutarı
		public String vergi;//biletin vergi tutarı
		public String iade;//iade
		public String kategori;
	}
}
