/*
 * Wraps a SOAP web service for ferry ticketing using ksoap2, with each group of operations in a
 * non-static inner class, so callers need a Services instance first (for example services.new
 * SeferAra()). Most calls build a SoapObject and go through getServiceResponse or
 * getPrimitiveServiceResponse, which add the body credentials, send a SOAP 1.1 .NET-style request
 * and return null on failure. Failures are recorded in the static ServiceError field. Some results
 * are cached in MainActivity static fields and in the local database through DbDataSource. Booking
 * runs from searchSefer to saveBilet or replaceBilet, which hand a PaymentControlModel to a
 * listener that PaymentControlTask later sends back as PaymentControl. Every call blocks on
 * network I/O.
 */
package com.torlavan.budo.service;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.torlavan.budo.MainActivity;
import com.torlavan.budo.cache.DbDataSource;
import com.torlavan.budo.enumtype.Gender;
import com.torlavan.budo.enumtype.NationalityType;
import com.torlavan.budo.enumtype.VoyageType;
import com.torlavan.budo.model.Duyuru;
import com.torlavan.budo.model.Fiyat;
import com.torlavan.budo.model.Gemi;
import com.torlavan.budo.model.Guzergah;
import com.torlavan.budo.model.Kategori;
import com.torlavan.budo.model.KullaniciBilet;
import com.torlavan.budo.model.SatisBilet;
import com.torlavan.budo.model.Sefer;
import com.torlavan.budo.model.TcRequest;
import com.torlavan.budo.model.TicketFeeResultModel;
import com.torlavan.budo.model.Yolcu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class Services {

	/**
	 * Failure kinds stored in ServiceError. CantConnect comes from IOException, InvalidXML from a
	 * parse failure or an empty result, and ParseError from a response whose fields could not be
	 * read.
	 */
	public enum Errors {
		CantConnect, InvalidXML, ParseError
	}

	/**
	 * Shared by every instance and thread. Each request helper resets it to null before sending,
	 * so a caller has to read it right after its own call returns; the next request clears or
	 * overwrites it.
	 */
	public static Errors ServiceError;
	/**
	 * Each endpoint can be overridden through a JVM system property with the "budo." prefix;
	 * otherwise the literal default is used.
	 */
	public static String Payment_Endpoint = System.getProperty("budo.Payment_Endpoint", "https://3d.transit.example/Home/FerrySuccess3D");

	private static String SoapAddress = System.getProperty("budo.SoapAddress", "https://ferry.transit.example/mobil.asmx");

	private static String HttpTransportURL = System.getProperty("budo.HttpTransportURL", "http://cbsservice.transit.example:8090/ulasimmobilservis.asmx");

	/**
	 * Used both as the namespace of request elements and as the SOAPAction prefix; the action is
	 * this value followed by the method name.
	 */
	private static String NameSpace = "http://tempuri.org/";
	/**
	 * Sent as "kullaniciadi" and "sifre" in the body of every request that goes through
	 * getServiceResponse, getPrimitiveServiceResponse or isTCWorking.
	 */
	private static String UserName = "mobil";
	private static String Password = "YOUR_SERVICE_PASSWORD";

	/**
	 * Sends a request whose response is a complex object. The credential properties are added to
	 * the caller's request object itself, so passing the same request twice adds them twice.
	 * Returns null after an IOException or XmlPullParserException, with ServiceError set to match;
	 * other exceptions, such as a failed cast when the response is a primitive, are not caught
	 * here.
	 */
	private SoapObject getServiceResponse(SoapObject request) {

		ServiceError = null;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Makes ksoap2 serialise in the .NET style, which this service's responses and SOAPAction
		// format rely on.
		envelope.dotNet = true;
		request.addProperty("kullaniciadi", UserName);
		request.addProperty("sifre", Password);
		envelope.setOutputSoapObject(request);

		Log.e("Service Request", request.getName());

		HttpTransportSE httpTransport = new HttpTransportSE(SoapAddress);

		SoapObject response = null;

		try {
			httpTransport.debug = true;
			httpTransport.call(NameSpace + request.getName(), envelope);
			response = (SoapObject) envelope.getResponse();
			Log.e("Service Result", response.toString());

		} catch (IOException e) {
			ServiceError = Errors.CantConnect;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			ServiceError = Errors.InvalidXML;
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Variant for the second endpoint (HttpTransportURL): no credentials are added to the body.
	 * Authentication goes in a SOAP header built by buildAuthHeader, whose element name is given
	 * by temHeader. Error handling matches getServiceResponse.
	 */
	private SoapObject getBurulasServiceResponse2(SoapObject request, String temHeader) {

		ServiceError = null;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;

		envelope.headerOut = new Element[1];
		// headerOut needs exactly one slot here; buildAuthHeader returns a single element holding
		// both Username and Password children.
		envelope.headerOut[0] = buildAuthHeader(temHeader);

		envelope.setOutputSoapObject(request);

		Log.e("Service Request", request.toString());

		HttpTransportSE httpTransport = new HttpTransportSE(HttpTransportURL);

		SoapObject response = null;

		try {
			httpTransport.debug = true;
			httpTransport.call(Services.NameSpace + request.getName(), envelope);
			response = (SoapObject) envelope.getResponse();
			Log.e("Service Result 2", response.toString());

		} catch (IOException e) {
			ServiceError = Errors.CantConnect;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			ServiceError = Errors.InvalidXML;
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Same flow as getServiceResponse, for operations that return one scalar. It also catches
	 * every other Exception, including a failed cast when the response is complex, and reports it
	 * as InvalidXML. The caller therefore only sees null, never a thrown error.
	 */
	private SoapPrimitive getPrimitiveServiceResponse(SoapObject request) {
		ServiceError = null;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		request.addProperty("kullaniciadi", UserName);
		request.addProperty("sifre", Password);
		envelope.setOutputSoapObject(request);

		HttpTransportSE httpTransport = new HttpTransportSE(SoapAddress);

		SoapPrimitive response = null;

		try {
			httpTransport.debug = true;
			httpTransport.call(NameSpace + request.getName(), envelope);
			response = (SoapPrimitive) envelope.getResponse();
			Log.e("Service Response", response.toString());
		} catch (IOException e) {
			ServiceError = Errors.CantConnect;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			ServiceError = Errors.InvalidXML;
			e.printStackTrace();
		} catch (Exception e) {
			ServiceError = Errors.InvalidXML;
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Asks the service for a session id as plain text. Booking and search methods store it in
	 * MainActivity.SessionId and fetch a new one only when that field is null.
	 */
	public String getSessionId() {
		SoapObject request = new SoapObject(NameSpace, "SessionId");
		SoapPrimitive result = getPrimitiveServiceResponse(request);

		if (result == null)
			return null;
		else {
			try {
				String sessionId = result.toString();
				Log.e("Session ID", sessionId);
				return sessionId;
			} catch (Exception e) {
				ServiceError = Errors.ParseError;
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the service's text answer unchanged, or null if the call failed; any meaning in the
	 * text is left to the caller.
	 */
	public String sendPassResetEmail(String email) {

		String reslt = null;

		SoapObject request = new SoapObject(NameSpace, "ForgotPassword");
		request.addProperty("email", email);
		SoapPrimitive result = getPrimitiveServiceResponse(request);

		if (result != null) {
			try {
				reslt = result.toString();
			} catch (Exception e) {
				ServiceError = Errors.ParseError;
				e.printStackTrace();
			}
		}

		return reslt;
	}

	/**
	 * Returns passenger categories from the service, or from the local cache when the service is
	 * unreachable. A successful fetch is written to the database before sorting, so the cache
	 * keeps service order while the caller gets an A-to-Z list. The cached fallback is returned in
	 * cursor order, unsorted. Returns null only when the service fails and the cache cursor is
	 * null.
	 */
	public List<Kategori> getCategoryList(Context context) {
		SoapObject request = new SoapObject(NameSpace, "Kategori");
		request.addProperty("Dil", 0);

		SoapObject result = getServiceResponse(request);

		List<Kategori> cats = new Vector<Kategori>();

		// The flag stays set for the rest of the loop, so the type depends on row order. For the
		// rows Tam, Indirimli, Ücretsiz, Asker the types come out as 1, 2, 3, 3.
		boolean cbegins = false;

		if (result == null) {
			// fall back to the cached categories
			DbDataSource db = new DbDataSource(context, DbDataSource.DatabaseAction.Read);
			db.open();
			Cursor temCur = db.getKategoriList();

			if (temCur != null) {
				Kategori temKat = null;

				temCur.moveToFirst();

				while (!temCur.isAfterLast()) {
					temKat = new Kategori(temCur.getString(0), temCur.getString(1), temCur.getString(2));
					cats.add(temKat);
					temCur.moveToNext();
				}

				temCur.close();
				db.close();
				return cats;
			} else {
				db.close();
				return null;
			}
		} else {

			for (int i = 0; i < result.getPropertyCount(); i++) {
				try {
					SoapObject table = (SoapObject) result.getProperty(i);
					// "Tam" is type 1, the free category and all following it are type 3, the rest type 2
					String reversedType = "2";
					String catName = table.getProperty("Ad").toString();
					if (catName.equals("Tam"))
						reversedType = "1";
					if (catName.equals("\u00dccretsiz"))
						cbegins = true;
					if (cbegins)
						reversedType = "3";
					// The value is discarded; this only makes a row without Id throw here and fall
					// into the cache path below.
					table.getProperty("Id").toString();
					cats.add(new Kategori(table.getProperty("Ad").toString(), table.getProperty("Id").toString(),
							reversedType));
				} catch (Exception e) {
					// A row that cannot be read throws away everything parsed so far and returns
					// the cached list instead. Only when the cache cursor is null does the loop go
					// on, recording ParseError and skipping that row.
					DbDataSource db = new DbDataSource(context, DbDataSource.DatabaseAction.Read);
					db.open();
					Cursor temCur = db.getKategoriList();

					if (temCur != null) {
						Kategori temKat = null;

						cats.clear();
						temCur.moveToFirst();

						while (!temCur.isAfterLast()) {
							temKat = new Kategori(temCur.getString(0), temCur.getString(1), temCur.getString(2));
							cats.add(temKat);
							temCur.moveToNext();
						}

						temCur.close();
						db.close();
						return cats;
					}
					db.close();
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}
			}

			// Only reached when every row parsed, or when the cache could not stand in for a
			// failed row; the database is opened for writing to replace the cached category list.
			DbDataSource db = new DbDataSource(context, DbDataSource.DatabaseAction.Write);
			db.open();
			db.addKategoriList(cats);
			db.close();

			Collections.sort(cats, new Comparator<Kategori>() {
				@Override
				public int compare(Kategori kat1, Kategori kat2) {
					return kat1.getName().compareToIgnoreCase(kat2.getName());
				}
			});

			return cats;
		}

	}

	/**
	 * Fetches announcements in language 0. Returns null on a failed call; a row without "icerik"
	 * is skipped and leaves ParseError set.
	 */
	public class Duyurular {

		public List<Duyuru> getDuyurular() {
			SoapObject request = new SoapObject(NameSpace, "DuyurularTum");
			request.addProperty("Dil", 0);

			SoapObject result = getServiceResponse(request);

			List<Duyuru> items = null;

			if (result == null)
				items = null;
			else {
				items = new Vector<Duyuru>();

				for (int i = 0; i < result.getPropertyCount(); i++) {
					try {
						SoapObject table = (SoapObject) result.getProperty(i);
						items.add(new Duyuru(table.getProperty("icerik").toString()));
					} catch (Exception e) {
						ServiceError = Errors.ParseError;
						e.printStackTrace();
					}
				}
			}

			return items;
		}

	}

	/**
	 * Price-related calls. A successful price list is also stored in MainActivity.PriceList, which
	 * searchSefer checks before searching.
	 */
	public class Fiyatlar {

		public List<Fiyat> getFiyatlar() {
			SoapObject request = new SoapObject(NameSpace, "Fiyatlar");
			request.addProperty("Dil", 0);

			SoapObject result = getServiceResponse(request);

			if (result == null)
				return null;
			else {
				List<Fiyat> items = new Vector<Fiyat>();

				for (int i = 0; i < result.getPropertyCount(); i++) {
					try {
						SoapObject table = (SoapObject) result.getProperty(i);
						items.add(new Fiyat(table.getProperty("Ad").toString(), table.getProperty("Id").toString(), table
								.getProperty("Tur").toString()));
					} catch (Exception e) {
						ServiceError = Errors.ParseError;
						e.printStackTrace();
					}
				}

				// Assigned after the loop, so rows that failed to parse are already missing from
				// the cached list.
				MainActivity.PriceList = items;
				return items;
			}
		}

		/**
		 * Asks for the totals of one voyage for a set of passengers. The category ids go in a
		 * nested kategoriIdList with one "string" item per passenger, in list order, so two adults
		 * add the same id twice. Numbers arrive with a comma decimal mark, so "12,50" becomes
		 * "12.50" and then 12.5.
		 */
		public TicketFeeResultModel getToplamKategoriFiyat(List<Yolcu> passengerList, String gidisSefer) {
			SoapObject request = new SoapObject(NameSpace, "toplamFiyatKategorili");
			SoapObject categoryIdList = new SoapObject(NameSpace, "kategoriIdList");
			for (Yolcu yolcu : passengerList) {
				categoryIdList.addProperty("string", yolcu.getPassengerCatId());
			}
			request.addSoapObject(categoryIdList);
			request.addProperty("SeferId", gidisSefer);

			SoapObject result = getServiceResponse(request);

			TicketFeeResultModel trModel = null;

			if (result == null) {
				// Overwrites what getServiceResponse recorded, so the caller sees InvalidXML even
				// after a connection failure.
				ServiceError = Errors.InvalidXML;
			} else {
				trModel = new TicketFeeResultModel();
				try {

					trModel.bilet = Double.parseDouble(result.getProperty("bilet").toString().replaceAll(",", "."));
					trModel.iade = Double.parseDouble(result.getProperty("iade").toString().replaceAll(",", "."));
					trModel.degisim = Double.parseDouble(result.getProperty("degisim").toString()
							.replaceAll(",", "."));
					trModel.hizmet = Double.parseDouble(result.getProperty("hizmet").toString().replaceAll(",", "."));

				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
					// A single missing or non-numeric field voids the whole model, so the caller
					// never gets a partly filled fee.
					trModel = null;
				}
			}

			return trModel;
		}

		/**
		 * Asks the fee for moving a ticket from the voyage in ticketId to gidisSefer. "butun" is
		 * fixed at 1, and the result is parsed with the same rules as getToplamKategoriFiyat.
		 */
		public TicketFeeResultModel getBiletDegisimFiyat(String gidisSefer, String ticketId) {
			SoapObject request = new SoapObject(NameSpace, "DegisimFiyati");
			request.addProperty("yenisefer", gidisSefer);
			request.addProperty("eskisefer", ticketId);
			request.addProperty("butun", 1);

			SoapObject result = getServiceResponse(request);

			TicketFeeResultModel trModel = null;

			if (result == null) {
				ServiceError = Errors.InvalidXML;
			} else {
				trModel = new TicketFeeResultModel();
				try {

					trModel.bilet = Double.parseDouble(result.getProperty("bilet").toString().replaceAll(",", "."));
					trModel.iade = Double.parseDouble(result.getProperty("iade").toString().replaceAll(",", "."));
					trModel.degisim = Double.parseDouble(result.getProperty("degisim").toString()
							.replaceAll(",", "."));
					trModel.hizmet = Double.parseDouble(result.getProperty("hizmet").toString().replaceAll(",", "."));

				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
					trModel = null;
				}
			}

			return trModel;
		}

		@Deprecated
		private double getKategoriFiyat(String categoryId, String gidisSefer) {
			SoapObject request = new SoapObject(NameSpace, "KategoriyeFiyatCek");
			request.addProperty("KategoriId", categoryId);
			request.addProperty("SeferId", gidisSefer);

			SoapPrimitive result = getPrimitiveServiceResponse(request);

			double fiyat = -1;

			if (result == null) {
				ServiceError = Errors.InvalidXML;
			} else {
				try {
					fiyat = Double.parseDouble(result.toString().replaceAll(",", "."));
				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}
			}

			return fiyat;
		}

		/**
		 * Fetches discount-condition text for the given language code. The first call's envelope
		 * is never read. The returned text comes from getPrimitiveServiceResponse, which adds the
		 * credentials to the same request and sends it again. Any exception, including a null
		 * response, ends with null.
		 */
		public String getFiyatlarIndirimKosullari(int lang) {

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;

			SoapObject request = new SoapObject(NameSpace, "Indirimkosullari");
			request.addProperty("lang", lang);

			envelope.setOutputSoapObject(request);

			Log.e("Service Request", request.toString());

			HttpTransportSE httpTransport = new HttpTransportSE(SoapAddress);

			SoapPrimitive res2 = null;
			String restss = null;

			try {
				httpTransport.debug = true;
				httpTransport.call(NameSpace + request.getName(), envelope);
				res2 = getPrimitiveServiceResponse(request);

				restss = res2.toString();
				Log.e("Service Result", res2.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return restss;
		}
	}

	/**
	 * Route lookup, voyage search and ticket purchase. Purchase and search first make sure
	 * MainActivity has a session id.
	 */
	public class SeferAra {

		/**
		 * Lists departure points as name and id pairs. The id of one of them is what
		 * getVarisGuzergah expects as gidisId.
		 */
		public List<Guzergah> getKalkisGuzergah() {

			SoapObject request = new SoapObject(NameSpace, "Guzergahlar");
			SoapObject result = getServiceResponse(request);

			List<Guzergah> items = null;

			if (result == null)
				items = null;
			else {
				items = new Vector<Guzergah>();

				for (int i = 0; i < result.getPropertyCount(); i++) {
					try {
						SoapObject table = (SoapObject) result.getProperty(i);
						items.add(new Guzergah(table.getProperty("Ad").toString(), table.getProperty("Id").toString()));
					} catch (Exception e) {
						ServiceError = Errors.ParseError;
						e.printStackTrace();
					}
				}
			}

			return items;
		}

		/**
		 * Lists the destinations reachable from the given departure id, parsed the same way as the
		 * departure list.
		 */
		public List<Guzergah> getVarisGuzergah(String gidisId) {

			SoapObject request = new SoapObject(NameSpace, "Nereye");
			request.addProperty("NeredenId", gidisId);
			SoapObject result = getServiceResponse(request);

			List<Guzergah> items = null;

			if (result == null)
				items = null;
			else {
				items = new Vector<Guzergah>();

				for (int i = 0; i < result.getPropertyCount(); i++) {
					try {
						SoapObject table = (SoapObject) result.getProperty(i);
						items.add(new Guzergah(table.getProperty("Ad").toString(), table.getProperty("Id").toString()));
					} catch (Exception e) {
						ServiceError = Errors.ParseError;
						e.printStackTrace();
					}
				}
			}

			return items;
		}

		/**
		 * Needs both a session id and a price list. Each is fetched on first use and cached in
		 * MainActivity, and the search returns null if either fetch fails. The three counts are
		 * the full, discounted and free ticket numbers sent to the service.
		 */
		public List<Sefer> searchSefer(String fromId, String toId, String date, int fullTic, int halfTic,
				int freeTic) {
			if (MainActivity.SessionId == null) {
				MainActivity.SessionId = getSessionId();
				if (MainActivity.SessionId == null)
					return null;
			}

			if (MainActivity.PriceList == null) {
				MainActivity.PriceList = new Fiyatlar().getFiyatlar();
				if (MainActivity.PriceList == null)
					return null;
			}

			SoapObject request = new SoapObject(NameSpace, "SeferAra");
			request.addProperty("Nereden", fromId);
			request.addProperty("Nereye", toId);
			request.addProperty("Tarih", date);

			request.addProperty("Tam", fullTic);
			request.addProperty("Indirimli", halfTic);
			request.addProperty("Ucretsiz", freeTic);

			request.addProperty("FTip", "0");
			// Dil goes as an empty string here, while other calls send 0.
			request.addProperty("Dil", "");
			request.addProperty("SessionID", MainActivity.SessionId);

			SoapObject result = getServiceResponse(request);

			List<Sefer> sefers = null;

			if (result == null)
				sefers = null;
			else {
				sefers = new Vector<Sefer>();

				for (int i = 0; i < result.getPropertyCount(); i++) {
					try {
						SoapObject table = (SoapObject) result.getProperty(i);
						sefers.add(new Sefer(table.getProperty("id").toString(), table.getProperty("guzergah")
								.toString(), table.getProperty("kalkissaati").toString(), table
								.getProperty("yolcusayisi").toString(), table.getProperty("koltuksayisi").toString(),
								table.getProperty("tarih").toString(), table.getProperty("saat").toString(), table
										.getProperty("aciklama").toString(), table.getProperty("tutar").toString(),
								table.getProperty("enable").toString().contains("enable")));
					} catch (Exception e) {
						ServiceError = Errors.ParseError;
						e.printStackTrace();
					}
				}
			}

			return sefers;

		}

		/**
		 * Books tickets. Card, voyage, invoice, contact and passenger data go to "Kaydet", or to
		 * "KaydetCift" for a round trip. On success, the PaymentControlModel is passed to
		 * taskListener synchronously, on the calling thread and before this method returns. The
		 * return value is every top-level response field as a string.
		 */
		public List<String> saveBilet(String userId, Processors.BiletKaydet temSave, List<Yolcu> yolcu,
				TaskListener<PaymentControlModel> taskListener) {
			if (MainActivity.SessionId == null) {
				MainActivity.SessionId = getSessionId();
				if (MainActivity.SessionId == null)
					return null;
			}

			String comm = "Kaydet";

			if (temSave.getVoyageType() == VoyageType.GidisDonus) {
				comm = "KaydetCift";
			}

			SoapObject request = new SoapObject(NameSpace, comm);

			Processors.KrediKart temCard = temSave.getKrediKart();
			request.addProperty("number", temCard.getCardNumber());
			request.addProperty("month", temCard.getMonth());
			request.addProperty("year", temCard.getYear());
			request.addProperty("cv2", temCard.getCcv2());
			request.addProperty("sahip", temCard.getOwner());

			VoyageType vgType = temSave.getVoyageType();
			// Only TekYon and GidisDonus add voyage properties; any other voyage type sends no
			// "sefer" at all.
			if (vgType == VoyageType.TekYon)
				request.addProperty("sefer", temSave.getGidisSeferId());
			if (vgType == VoyageType.GidisDonus) {
				request.addProperty("sefer", temSave.getGidisSeferId());
				request.addProperty("seferdonus", temSave.getDonusSeferId());
			}

			Processors.Fatura bill = temSave.getFatura();

			if (temSave.isFaturaRequested()) {
				request.addProperty("faturaistiyorum", "1");
				request.addProperty("firmaadi", bill.getFirmaName());
				request.addProperty("vergidairesi", bill.getVergiDaire());
				request.addProperty("vergino", bill.getVergiNo());
				request.addProperty("adres", bill.getAddress());
			} else {
				request.addProperty("faturaistiyorum", "0");
				request.addProperty("firmaadi", "");
				request.addProperty("vergidairesi", "");
				request.addProperty("vergino", "");
				request.addProperty("adres", "");
			}

			request.addProperty("cep", temSave.getMobilePhone());
			request.addProperty("email", temSave.getEmailAddress());

			// A guest purchase sends an empty member id rather than leaving the property out.
			if (userId == null)
				request.addProperty("UyeID", "");
			else
				request.addProperty("UyeID", userId);

			String yolcuList = makePassengerList(yolcu);

			request.addProperty("yolcular", yolcuList);
			request.addProperty("ftip", "0");
			request.addProperty("SessionID", MainActivity.SessionId);

			SoapObject result = getServiceResponse(request);

			List<String> payModel = null;

			if (result == null)
				return null;
			else {
				PaymentControlModel paymentControlModel = new PaymentControlModel();
				try {

					// GidisId, DonusId, ChangeId and tabid are optional and stay unset if missing,
					// because each read has its own empty catch.
					paymentControlModel.gidisId = result.getPrimitiveProperty("GidisId").toString();

				} catch (Exception e) {
				}

				// oid is not guarded. If reading it throws, the exception leaves the method before
				// the listener is called.
				paymentControlModel.oid = result.getPrimitiveProperty("oid").toString();

				try {
					paymentControlModel.donusId = result.getPrimitiveProperty("DonusId").toString();
				} catch (Exception e) {
				}

				try {
					paymentControlModel.changeId = result.getPrimitiveProperty("ChangeId").toString();
				} catch (Exception e) {
				}

				try {
					paymentControlModel.tabId = result.getPrimitiveProperty("tabid").toString();
				} catch (Exception e) {
				}

				taskListener.onFinish(paymentControlModel);

				payModel = new Vector<String>();

				// Elements that cannot be turned into a string are kept as "" so positions still
				// match the response's property indexes.
				for (int i = 0; i < result.getPropertyCount(); i++) {
					try {
						payModel.add(result.getPropertyAsString(i));
					} catch (Exception e) {
						payModel.add("");
					}
				}

			}

			return payModel;
		}

		/**
		 * Exchanges existing tickets, given as eskiIds, for the outbound voyage in temSave through
		 * "KaydetDegisim". The response is handled like saveBilet's, including the unguarded oid
		 * read and the synchronous listener call. Unlike saveBilet, the card holder goes as
		 * "kartsahibi" and no passenger or invoice data is sent.
		 */
		public List<String> replaceBilet(String userId, Processors.BiletKaydet temSave, String eskiIds,
				TaskListener<PaymentControlModel> taskListener) {
			if (MainActivity.SessionId == null) {
				MainActivity.SessionId = getSessionId();
				if (MainActivity.SessionId == null)
					return null;
			}

			String comm = "KaydetDegisim";

			SoapObject request = new SoapObject(NameSpace, comm);

			Processors.KrediKart temCard = temSave.getKrediKart();
			request.addProperty("number", temCard.getCardNumber());
			request.addProperty("month", temCard.getMonth());
			request.addProperty("year", temCard.getYear());
			request.addProperty("cv2", temCard.getCcv2());

			request.addProperty("kartsahibi", temCard.getOwner());

			request.addProperty("yenisefer", temSave.getGidisSeferId());
			request.addProperty("eskiid", eskiIds);

			request.addProperty("cep", temSave.getMobilePhone());
			request.addProperty("email", temSave.getEmailAddress());

			request.addProperty("butun", "1");
			request.addProperty("ftip", "0");
			request.addProperty("SessionID", MainActivity.SessionId);

			SoapObject result = getServiceResponse(request);

			List<String> payModel = null;

			if (result != null) {
				PaymentControlModel paymentControlModel = new PaymentControlModel();

				try {
					paymentControlModel.gidisId = result.getPrimitiveProperty("GidisId").toString();
				} catch (Exception e) {
				}

				paymentControlModel.oid = result.getPrimitiveProperty("oid").toString();

				try {
					paymentControlModel.donusId = result.getPrimitiveProperty("DonusId").toString();
				} catch (Exception e) {
				}

				try {
					paymentControlModel.changeId = result.getPrimitiveProperty("ChangeId").toString();
				} catch (Exception e) {
				}

				try {
					paymentControlModel.tabId = result.getPrimitiveProperty("tabid").toString();
				} catch (Exception e) {
				}

				taskListener.onFinish(paymentControlModel);

				payModel = new Vector<String>();

				for (int i = 0; i < result.getPropertyCount(); i++) {
					try {
						payModel.add(result.getPropertyAsString(i));
					} catch (Exception e) {
						payModel.add("");
					}
				}
			}

			return payModel;
		}

		/**
		 * Looks up the passengers on a ticket by PNR. A row missing any of the read fields is
		 * skipped with ParseError set, and the rest are still returned.
		 */
		public List<SatisBilet> getBiletResult(String ticket) {

			SoapObject request = new SoapObject(NameSpace, "KullaniciBiletiYolculari");
			request.addProperty("Pnr", ticket);
			SoapObject result = getServiceResponse(request);

			List<SatisBilet> tickets = null;

			if (result == null)
				tickets = null;
			else {
				tickets = new Vector<SatisBilet>();

				for (int i = 0; i < result.getPropertyCount(); i++) {
					try {
						SoapObject table = (SoapObject) result.getProperty(i);
						SatisBilet temRecord = new SatisBilet();
						temRecord.setBirthDate(table.getProperty("DogumTarihi").toString());
						temRecord.setCategory(table.getProperty("kategori").toString());
						temRecord.setId(table.getProperty("id").toString());
						temRecord.setName(table.getProperty("adsoyad").toString());
						temRecord.setNationality(table.getProperty("Uyruk").toString());

						// Read through getPropertyAsString rather than
						// getProperty(...).toString(), unlike the other fields of the row.
						temRecord.setNationalityNo(table.getPropertyAsString("tc"));
						temRecord.setPnr(table.getProperty("pnr").toString());
						temRecord.setSaloon(table.getProperty("salon").toString());
						temRecord.setSeatNo(table.getProperty("koltuk").toString());
						temRecord.setTotalAmount(table.getProperty("toplam").toString());
						temRecord.setIade(table.getProperty("iade").toString());

						tickets.add(temRecord);
					} catch (Exception e) {
						ServiceError = Errors.ParseError;
						e.printStackTrace();
					}
				}
			}

			return tickets;
		}

		// passengers are joined with "|", each as index|name|surname|birthdate|nationality|nationNo|category|undefined|gender
		private String makePassengerList(List<Yolcu> list) {
			String temS = "";

			for (int ii = 0; ii < list.size(); ii++) {
				if (ii > 0)
					temS += "|";

				Yolcu temYolcu = list.get(ii);

				String natId = "0";
				String genId = "0";

				if (temYolcu.getPassengerNationality() == NationalityType.Yabanci)
					natId = "1";

				if (temYolcu.getPassengerGender() == Gender.Male)
					genId = "1";

				// A foreign passenger's id number is never sent; the literal "undefined" takes its
				// place.
				String natNo = natId.equals("0") ? temYolcu.getNationalityNo() : "undefined";

				temS += String.valueOf(ii + 1) + "|" + temYolcu.getName() + "|" + temYolcu.getSurname() + "|"
						+ temYolcu.getBirthDate() + "|" + natId + "|" + natNo + "|" + temYolcu.getPassengerCatId()
						+ "|" + "undefined" + "|" + genId;
			}

			return temS;
		}

	}

	/**
	 * Confirms a payment in the background with the ids that saveBilet or replaceBilet received.
	 * doInBackground runs the SOAP call off the UI thread, and onPostExecute gives the result, or
	 * null on a failed call, to the listener on the UI thread.
	 */
	public class PaymentControlTask extends AsyncTask<Void, Void, PaymentResults> {

		PaymentControlModel model;
		TaskListener<PaymentResults> tasklistener;

		public PaymentControlTask(PaymentControlModel object, TaskListener<PaymentResults> tasklistener) {
			this.model = object;
			this.tasklistener = tasklistener;
		}

		@Override
		protected PaymentResults doInBackground(Void... params) {

			SoapObject request = new SoapObject(NameSpace, "PaymentControl");
			request.addProperty("GidisId", model.gidisId);
			request.addProperty("DonusId", model.donusId);
			request.addProperty("ChangeId", model.changeId);
			request.addProperty("oid", model.oid);
			request.addProperty("TabId", model.tabId);
			// Sent as a boolean false, while replaceBilet sends its "butun" flag as the string
			// "1".
			request.addProperty("AllTicketChange", false);

			SoapObject result = getServiceResponse(request);

			PaymentResults trModel = null;

			if (result == null) {
				ServiceError = Errors.InvalidXML;
			} else {
				trModel = new PaymentResults();
				// The lists start empty, so a successful call never leaves them null even when a
				// section is missing from the response.
				trModel.pnrs = new ArrayList<>();
				trModel.DonusBiletler = new ArrayList<>();
				trModel.GidisBiletler = new ArrayList<>();
				try {
					trModel.Status = result.getPropertyAsString("Status");
				} catch (Exception e) {
				}
				try {
					trModel.ErrorMessage = result.getPropertyAsString("ErrorMessage");
				} catch (Exception e) {
				}
				try {
					// Outbound PNRs are added before return PNRs. If any step in a block throws,
					// the error is swallowed: the PNRs added before it stay, and the ticket list
					// keeps its empty default.
					SoapObject temGBiletler = (SoapObject) result.getProperty("GidisBiletler");
					for (int i = 0; i < temGBiletler.getPropertyCount(); i++) {
						trModel.pnrs.add(((SoapObject) temGBiletler.getProperty(i)).getPropertyAsString("pnr"));
					}
					trModel.GidisBiletler = (List) result.getProperty("GidisBiletler");
				} catch (Exception e) {
				}

				try {
					SoapObject temDBiletler = (SoapObject) result.getProperty("DonusBiletler");
					for (int i = 0; i < temDBiletler.getPropertyCount(); i++) {
						trModel.pnrs.add(((SoapObject) temDBiletler.getProperty(i)).getPropertyAsString("pnr"));
					}
					trModel.DonusBiletler = (List) result.getProperty("DonusBiletler");
				} catch (Exception e) {
				}
			}

			return trModel;
		}

		@Override
		protected void onPostExecute(PaymentResults result) {
			super.onPostExecute(result);
			// Called even when doInBackground returned null, so the listener has to handle a null
			// result.
			tasklistener.onFinish(result);
		}

	}

	/**
	 * Account calls: login, register, update and profile fetch.
	 */
	public class Kullanici {

		/**
		 * Returns the name and id from the login response, or null if the call fails or either
		 * field is missing. Login is an inner class, so a throwaway Kullanici model instance is
		 * built to create it.
		 */
		public com.torlavan.budo.model.Kullanici.Login getLogin(String username, String password) {
			SoapObject request = new SoapObject(NameSpace, "KullaniciGirisi");
			request.addProperty("KullaniciAdiUye", username);
			request.addProperty("SifreUye", password);

			SoapObject result = getServiceResponse(request);

			com.torlavan.budo.model.Kullanici.Login trModel = null;

			if (result != null) {
				try {

					trModel = new com.torlavan.budo.model.Kullanici().new Login(
							result.getPrimitivePropertyAsString("Ad"), result.getPrimitivePropertyAsString("Id"));

				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}
			}

			return trModel;
		}

		/**
		 * Sends the full profile. Uyruk is "0" with the id number only for TC and "1" with an
		 * empty number otherwise. Cinsiyet is "0" only for Female, so a null gender sends "1".
		 */
		public boolean updateUser(String userId, String firstname, String surname, NationalityType nationality,
				String tcno, String birthdate, String email, String gsmNumber, Gender gender, String password,
				String categoryId) {

			SoapObject request = new SoapObject(NameSpace, "KullaniciGuncelle");
			request.addProperty("ID", userId);
			request.addProperty("AdSoyad", firstname + " " + surname);

			request.addProperty("Uyruk", nationality == NationalityType.TC ? "0" : "1");
			request.addProperty("TCNo", nationality == NationalityType.TC ? tcno : "");
			request.addProperty("DogumTarihi", birthdate);

			request.addProperty("Email", email);
			request.addProperty("CepTelefonu", gsmNumber);

			request.addProperty("Cinsiyet", gender == Gender.Female ? "0" : "1");
			request.addProperty("Sifre", password);
			request.addProperty("BiletTipi", categoryId);

			boolean returnval = false;

			SoapObject result = getServiceResponse(request);
			if (result == null)
				returnval = false;
			else
				try {
					// Success means the returned Id is 31 to 39 characters long. A 36-character id
					// gives true; an empty or short error text gives false.
					returnval = result.getProperty("Id").toString().length() > 30
							&& result.getProperty("Id").toString().length() < 40 ? true : false;
				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}

			return returnval;
		}

		/**
		 * Registers a user with the same field encoding as updateUser. The success test applies
		 * the same 31-to-39-character rule to the scalar result.
		 */
		public boolean saveNewUser(String firstname, String surname, NationalityType nationality, String tcno,
				String birthdate, String email, String gsmNumber, Gender gender, String password, String categoryId) {

			SoapObject request = new SoapObject(NameSpace, "KullaniciOlustur");

			request.addProperty("AdSoyad", firstname + " " + surname);

			request.addProperty("Uyruk", nationality == NationalityType.TC ? "0" : "1");
			request.addProperty("TCNo", nationality == NationalityType.TC ? tcno : "");
			request.addProperty("DogumTarihi", birthdate);

			request.addProperty("Email", email);
			request.addProperty("CepTelefonu", gsmNumber);

			request.addProperty("Cinsiyet", gender == Gender.Female ? "0" : "1");
			request.addProperty("Sifre", password);
			request.addProperty("BiletTipi", categoryId);

			boolean returnval = false;

			SoapPrimitive result = getPrimitiveServiceResponse(request);

			if (result == null)
				returnval = false;
			else {
				try {
					returnval = result.toString().length() > 30 && result.toString().length() < 40 ? true : false;
				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}
			}

			return returnval;
		}

		/**
		 * Loads a profile, fills in the category name and caches the profile locally. Returns null
		 * when the call fails or any field cannot be read.
		 */
		public com.torlavan.budo.model.Kullanici.UserDetails getUserDetails(Context context, String userId) {
			SoapObject request = new SoapObject(NameSpace, "KullaniciBilgileri");
			request.addProperty("KullaniciID", userId);

			SoapObject result = getServiceResponse(request);

			com.torlavan.budo.model.Kullanici.UserDetails trModel = null;

			if (result != null) {
				try {

					trModel = new com.torlavan.budo.model.Kullanici().new UserDetails();
					trModel.setBirthdate(result.getPrimitivePropertyAsString("DogumTarihi"));
					trModel.setEmail(result.getPrimitivePropertyAsString("Email"));
					trModel.setGender(result.getPrimitivePropertyAsString("Cinsiyet"));
					trModel.setMobilePhone(result.getPrimitivePropertyAsString("Cep"));
					trModel.setName(result.getPrimitivePropertyAsString("Ad"));
					trModel.setNationality(result.getPrimitivePropertyAsString("Uyruk"));
					trModel.setSurname(result.getPrimitivePropertyAsString("Soyad"));
					trModel.setTcNumber(result.getPrimitivePropertyAsString("TCNo"));

					trModel.setUserCategoryId(result.getPrimitivePropertyAsString("BiletTipi"));

					// Loads categories on first use. If getCategoryList returns null, the loop
					// below throws, and the outer catch turns the whole result into null with
					// ParseError set.
					if (MainActivity.CategoryList == null)
						MainActivity.CategoryList = getCategoryList(context);

					for (Kategori temKat : MainActivity.CategoryList) {
						// No break, so if several categories share the id, the last one wins; with
						// no match the name is left unset.
						if (temKat.getId().equals(trModel.getUserCategoryId()))
							trModel.setUserCategoryName(temKat.getName());
					}

					// A failure to save locally is only logged; the profile is still returned.
					try {
						DbDataSource db = new DbDataSource(context, DbDataSource.DatabaseAction.Write);

						db.open();
						db.saveKullanici(trModel);
						db.close();

					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
					trModel = null;
				}
			}

			return trModel;
		}

	}

	/**
	 * Turkish id number checks.
	 */
	public class TCControl {
		/**
		 * Builds its own envelope instead of using the shared helpers, so ServiceError is left
		 * alone. Result starts as true, so any failure reports the check as working. A reply is
		 * true only when its text is "true", in any letter case.
		 */
		public boolean isTCWorking() {
			SoapObject request = new SoapObject(NameSpace, "TcRequestStatus");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			request.addProperty("kullaniciadi", UserName);
			request.addProperty("sifre", Password);
			envelope.setOutputSoapObject(request);

			HttpTransportSE httpTransport = new HttpTransportSE(SoapAddress);

			boolean Result = true;
			try {
				httpTransport.debug = true;
				httpTransport.call(NameSpace + request.getName(), envelope);
				Result = Boolean.parseBoolean(envelope.getResponse().toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return Result;
		}

		public TcRequest getTcRequest(String tcIdentity, String ad, String soyad, String sessionData,
				String ticketCategory) {
			SoapObject request = new SoapObject(NameSpace, "TCKimlikNoKontrol");

			request.addProperty("tcIdentity", tcIdentity);
			request.addProperty("ad", ad);
			request.addProperty("soyad", soyad);
			request.addProperty("sessionData", sessionData);
			request.addProperty("ticketCategory", "");

			SoapObject result = getServiceResponse(request);

			TcRequest trModel = null;

			if (result != null) {
				try {

					// Fields are read by position, 0 to 5, not by name. The third field is true
					// only when its text is exactly "1".
					trModel = new TcRequest(result.getProperty(0).toString(), result.getProperty(1).toString(), result
							.getProperty(2).toString().equals("1") ? true : false, result.getProperty(3).toString(),
							result.getProperty(4).toString(), result.getProperty(5).toString());

				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}
			}

			return trModel;
		}
	}

	/**
	 * Sales points and card top-up dealers from the second endpoint, authenticated through the
	 * SOAP header. In each call the rows sit two levels down: property 1 of the response, then its
	 * property 0.
	 */
	public class Ulasim {
		public List<com.torlavan.budo.model.Ulasim> getSatisNokta() {

			// Here the request namespace is the endpoint address, while the SOAPAction is still
			// built from NameSpace.
			SoapObject request = new SoapObject(HttpTransportURL, "fn_BudoSatisNoktalari");

			SoapObject result = getBurulasServiceResponse2(request, "BudoSatisNoktalariKimlikDenetimi");

			List<com.torlavan.budo.model.Ulasim> siteList = null;

			SoapObject callb = null;

			if (result == null)
				return null;

			callb = (SoapObject) result.getProperty(1);
			callb = (SoapObject) callb.getProperty(0);

			siteList = new Vector<com.torlavan.budo.model.Ulasim>();

			for (int i = 0; i < callb.getPropertyCount(); i++) {
				try {
					SoapObject table = (SoapObject) callb.getProperty(i);
					// The address is null for sales points. The Y coordinate is passed before X,
					// the same order as the dealer calls use. Missing fields become "" through
					// getString, so a row rarely fails.
					siteList.add(new com.torlavan.budo.model.Ulasim(getString(table, "Unvan"), null, getString(table, "Telefon"), getString(table,
								"KoordinatY"), getString(table, "KoordinatX")));
				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}
			}

			return siteList;
		}
		
		/**
		 * Fills the caller's list instead of returning one; existing entries are kept and new ones
		 * are appended after them.
		 */
		public void getSatisNoktaArrayList(ArrayList<com.torlavan.budo.model.Ulasim> ulasimArray) {

			SoapObject request = new SoapObject(HttpTransportURL, "fn_BudoSatisNoktalari");

			SoapObject result = getBurulasServiceResponse2(request, "BudoSatisNoktalariKimlikDenetimi");


			SoapObject callb = null;

			callb = (SoapObject) result.getProperty(1);
			callb = (SoapObject) callb.getProperty(0);

			for (int i = 0; i < callb.getPropertyCount(); i++) {
				try {
					SoapObject table = (SoapObject) callb.getProperty(i);
					ulasimArray.add(new com.torlavan.budo.model.Ulasim(getString(table, "Unvan"), null, getString(table, "Telefon"), getString(table,
								"KoordinatY"), getString(table, "KoordinatX")));
				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}
			}

			return;
		}

		/**
		 * Dealer version of the array-filling call. Its field names are lower-case, and the
		 * coordinates are named YKoordinat and XKoordinat.
		 */
		public void getKartBayiArrayList(ArrayList<com.torlavan.budo.model.Ulasim> ulasimArray) {

			SoapObject request = new SoapObject("http://cbsservice.transit.example/:8090/ulasimmobilservis.asmx", "fn_BukartDolumBayileri");

			SoapObject result = getBurulasServiceResponse2(request, "BukartDolumBayileriKimlikDenetimi");


			SoapObject callb = null;

			callb = (SoapObject) result.getProperty(1);
			callb = (SoapObject) callb.getProperty(0);

			for (int i = 0; i < callb.getPropertyCount(); i++) {
				try {
					SoapObject table = (SoapObject) callb.getProperty(i);
					ulasimArray.add(new com.torlavan.budo.model.Ulasim(
							getString(table, "unvan"),
							getString(table, "adres"),
							getString(table, "telefon"),
							getString(table, "YKoordinat"),
							getString(table, "XKoordinat")
							));
				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}
			}

			return;
		}
		
		/**
		 * Same parsing as getKartBayiArrayList, returning a new list, or null when the call fails.
		 */
		public List<com.torlavan.budo.model.Ulasim> getKartBayi() {

			SoapObject request = new SoapObject(HttpTransportURL, "fn_BukartDolumBayileri");

			SoapObject result = getBurulasServiceResponse2(request, "BukartDolumBayileriKimlikDenetimi");

			List<com.torlavan.budo.model.Ulasim> siteList = null;

			SoapObject callb = null;

			if (result == null)
				return null;

			callb = (SoapObject) result.getProperty(1);
			callb = (SoapObject) callb.getProperty(0);

			siteList = new Vector<com.torlavan.budo.model.Ulasim>();

			for (int i = 0; i < callb.getPropertyCount(); i++) {
				try {
					SoapObject table = (SoapObject) callb.getProperty(i);
					siteList.add(new com.torlavan.budo.model.Ulasim(getString(table, "unvan"), getString(table, "adres"), getString(table,
								"telefon"), getString(table, "YKoordinat"), getString(table, "XKoordinat")));
				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}
			}

			return siteList;
		}
	}

	/**
	 * Returns "" instead of throwing when the property is missing or cannot be read, so one absent
	 * column does not drop the whole row.
	 */
	private String getString(SoapObject soapObject, String propertyName) {

		String temS = "";
		try {
			temS = soapObject.getProperty(propertyName).toString();
		} catch (Exception e) {
		}

		return temS;
	}

	/**
	 * Builds the header element named temHeaderName with Username and Password text children, both
	 * in NameSpace; the header element name differs per operation.
	 */
	private static Element buildAuthHeader(String temHeaderName) {

		Element h = new Element().createElement(NameSpace, temHeaderName);

		Element userName = new Element().createElement(NameSpace, "Username");
		userName.addChild(Node.TEXT, "YOUR_HEADER_USERNAME");
		h.addChild(Node.ELEMENT, userName);

		Element pass = new Element().createElement(NameSpace, "Password");
		pass.addChild(Node.TEXT, "YOUR_HEADER_PASSWORD");
		h.addChild(Node.ELEMENT, pass);

		return h;
	}

	/**
	 * Lists the tickets of a user id. Each row needs all eleven fields, or it is skipped with
	 * ParseError set.
	 */
	public class Biletlerim {

		public List<KullaniciBilet> getBiletler(String userId) {

			SoapObject request = new SoapObject(NameSpace, "KullaniciBiletleri");
			request.addProperty("KullaniciID", userId);

			SoapObject result = getServiceResponse(request);

			List<KullaniciBilet> biletList = null;

			if (result == null)
				biletList = null;
			else {
				biletList = new Vector<KullaniciBilet>();
				for (int i = 0; i < result.getPropertyCount(); i++) {
					try {
						SoapObject table = (SoapObject) result.getProperty(i);
						biletList.add(new KullaniciBilet(table.getProperty("ID").toString(), table.getProperty("PNR")
								.toString(), table.getProperty("Sefer").toString(),
								table.getProperty("SeferID").toString(),
								table.getProperty("SatinAlindigiYer").toString(), table.getProperty("Gemi").toString(),
								table.getProperty("SeferTarihi").toString(), table.getProperty("SatinAlmaTarihi")
										.toString(), table.getProperty("Toplam").toString(), table
										.getProperty("GidisSefer").toString(), table.getProperty("GidisSatisID")
										.toString()));
					} catch (Exception e) {
						ServiceError = Errors.ParseError;
						e.printStackTrace();
					}
				}
			}

			return biletList;
		}
	}

	/**
	 * Fixed content: rules text, the ship list and seat ranges of ship lounges.
	 */
	public class Hakkinda {
		/**
		 * Requests the rules text in language 0 and returns it as-is, or null on failure.
		 */
		public String getKurallar() {

			SoapObject request = new SoapObject(NameSpace, "Kurallar");
			request.addProperty("dil", 0);

			SoapPrimitive result = getPrimitiveServiceResponse(request);

			String rool = null;

			if (result != null) {
				try {
					rool = result.toString();
				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}
			}

			return rool;
		}

		/**
		 * Appends ships to the caller's list, keeping any entries already in it.
		 */
		public void getGemiler(ArrayList<Gemi> gemiArrayList) {

			SoapObject request = new SoapObject(NameSpace, "Gemiler");
			SoapObject result = getServiceResponse(request);

			for (int i = 0; i < result.getPropertyCount(); i++) {
				try {
					SoapObject table = (SoapObject) result.getProperty(i);
					gemiArrayList.add(new Gemi(table.getProperty("ID").toString(), table.getProperty("Ad").toString(),
							table.getProperty("YolcuSayisi").toString()));
				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}
			}
		}

		/**
		 * Each lounge carries its first and last seat numbers as text. Salon is an inner class, so
		 * a new Gemi instance is built for each row.
		 */
		public List<Gemi.Salon> getSalonlar(String gemiId) {

			SoapObject request = new SoapObject(NameSpace, "Salonlar");
			request.addProperty("GemiID", gemiId);

			SoapObject result = getServiceResponse(request);

			List<Gemi.Salon> salonArray = null;

			if (result == null)
				salonArray = null;
			else {
				salonArray = new Vector<Gemi.Salon>();
				for (int i = 0; i < result.getPropertyCount(); i++) {
					try {
						SoapObject table = (SoapObject) result.getProperty(i);
						salonArray.add((new Gemi()).new Salon(table.getProperty("ID").toString(), table.getProperty(
								"Ad").toString(), table.getProperty("BaslangicKoltuk").toString(), table.getProperty(
								"BitisKoltuk").toString()));
					} catch (Exception e) {
						ServiceError = Errors.ParseError;
						e.printStackTrace();
					}
				}
			}

			return salonArray;
		}

		/**
		 * Array-filling form of getSalonlar: rows are appended to salonArray, and nothing is
		 * returned.
		 */
		public void getSalonlar(String gemiId, ArrayList<Gemi.Salon> salonArray) {

			SoapObject request = new SoapObject(NameSpace, "Salonlar");
			request.addProperty("GemiID", gemiId);

			SoapObject result = getServiceResponse(request);

			for (int i = 0; i < result.getPropertyCount(); i++) {
				try {
					SoapObject table = (SoapObject) result.getProperty(i);
					salonArray.add((new Gemi()).new Salon(table.getProperty("ID").toString(), table.getProperty("Ad")
							.toString(), table.getProperty("BaslangicKoltuk").toString(), table.getProperty(
							"BitisKoltuk").toString()));
				} catch (Exception e) {
					ServiceError = Errors.ParseError;
					e.printStackTrace();
				}
			}
		}

	}
}
