/*
 * Stand-in for the ferry company's SOAP service (mobil.asmx): the in-memory state behind stub.StubServer
 * (seed data, members, voyages, sales, tickets, payments) and the answers of its operations, shaped as
 * the wire contract (SERVICES.md) says. StubServer does the HTTP and SOAP framing, and stands in for the transit and
 * notification services and the bank's 3-D Secure page. Every method is called under StubServer's lock.
 */
package stub;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

class Feribot {

	/** An answer the operation cannot give; StubServer sends it as a SOAP Fault. */
	static class Hata extends RuntimeException {
		Hata(String mesaj) {
			super(mesaj);
		}
	}

	static final DateTimeFormatter GUN = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	static final DateTimeFormatter ZAMAN = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
	static final DateTimeFormatter KOD = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final Locale TR = new Locale("tr", "TR");

	static class Uye {
		String id, ad, soyad, uyruk, tcNo, dogum, email, cep, cinsiyet, sifre, biletTipi;
	}

	/** One voyage on one date; its id is yyyyMMdd-N, N being the timetable line (1-based). */
	static class Sefer {
		String id, guzergah;
		String[] tarife, gemi;
		LocalDateTime kalkis;
		double tam;
		int koltuk;
	}

	/** The tickets of one sale on one voyage (one direction); a KullaniciBiletleri row. */
	static class Satis {
		String id, seferId, uyeId, pnr;
		List<String[]> yolcular;
		List<Bilet> biletler = new ArrayList<>();
		Satis gidis; // the outbound sale of a return sale
		boolean odendi, iptal;
		LocalDateTime alinma;
	}

	static class Bilet {
		String id, pnr, salon;
		String[] yolcu; // index|name|surname|birth date|0 TC/1 foreign|TC no|category|undefined|1 male/0 female
		int koltuk;
		double toplam, iade;
	}

	/** A payment order, keyed by oid; durum is Pending until the 3-D page approves or declines it. */
	static class Odeme {
		String oid, tabid, rnd, pan, ay, yil, cv2, pnr, durum = "Pending", hata = "";
		boolean degisim;
		Satis gidis, donus, eski;
		double tutar;
	}

	private final Map<String, List<String[]>> seed = new HashMap<>();
	private final Map<String, String> ayar = new HashMap<>();
	private final List<Uye> uyeler = new ArrayList<>();
	private final List<Satis> satislar = new ArrayList<>();
	final Map<String, Odeme> odemeler = new LinkedHashMap<>();
	private final Map<String, Set<Integer>> dolu = new HashMap<>(); // voyage id -> seats taken
	private final Set<String> pnrler = new HashSet<>();
	private final SecureRandom rnd = new SecureRandom();
	private int sayac = 1000;

	Feribot(InputStream in) throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String satir; (satir = r.readLine()) != null;) {
			if (satir.trim().isEmpty() || satir.startsWith("#"))
				continue;
			String[] f = satir.split("\\|", -1);
			String[] alanlar = new String[f.length - 1];
			System.arraycopy(f, 1, alanlar, 0, alanlar.length);
			if (f[0].equals("ayar"))
				ayar.put(f[1], f[2]);
			else if (f[0].equals("uye"))
				uyeler.add(uye(alanlar));
			else
				liste(f[0]).add(alanlar);
		}
	}

	String ayar(String ad) {
		return ayar.get(ad);
	}

	List<String[]> liste(String kayit) {
		List<String[]> l = seed.get(kayit);
		if (l == null)
			seed.put(kayit, l = new ArrayList<>());
		return l;
	}

	private String[] bul(String kayit, String id) {
		for (String[] s : liste(kayit))
			if (s[0].equals(id))
				return s;
		return null;
	}

	// ---- XML pieces -------------------------------------------------------------------------------

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An element with text; empty or null text gives the empty element (read as "anyType{}"). */
	static String e(String ad, Object deger) {
		String s = deger == null ? "" : deger.toString();
		return s.isEmpty() ? "<" + ad + "/>" : "<" + ad + ">" + esc(s) + "</" + ad + ">";
	}

	/** A list row: satir("Kategori", "Ad", "Tam", "Id", "...") */
	static String satir(String ad, Object... alanlar) {
		StringBuilder b = new StringBuilder("<" + ad + ">");
		for (int i = 0; i < alanlar.length; i += 2)
			b.append(e((String) alanlar[i], alanlar[i + 1]));
		return b.append("</" + ad + ">").toString();
	}

	/** A container; with no rows it is the empty element, without whitespace. */
	static String kap(String ad, CharSequence icerik) {
		return icerik.length() == 0 ? "<" + ad + "/>" : "<" + ad + ">" + icerik + "</" + ad + ">";
	}

	static String para(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	static double yuvarla(double d) {
		return Math.round(d * 100) / 100.0;
	}

	// ---- operations -------------------------------------------------------------------------------

	/** The content of <OpResult> for a ferry operation: child elements, or escaped text for a primitive. */
	String islem(String op, Map<String, String> p, List<String> liste) {
		StringBuilder b = new StringBuilder();
		switch (op) {
		case "SessionId":
			return UUID.randomUUID().toString();
		case "ForgotPassword":
			return uyeEposta(p.get("email")) != null ? "ok" : "Email Not Found";
		case "Kategori":
			for (String[] k : liste("kategori"))
				b.append(satir("Kategori", "Ad", k[1], "Id", k[0]));
			return b.toString();
		case "DuyurularTum":
			for (String[] d : liste("duyuru"))
				b.append(satir("Duyuru", "icerik", d[0]));
			return b.toString();
		case "Fiyatlar":
			for (String[] h : liste("hat"))
				for (String[] k : liste("kategori"))
					b.append(satir("Fiyat", "Ad", k[1], "Id", para(yuvarla(Double.parseDouble(h[2]) * Double.parseDouble(k[2]) / 100)), "Tur", h[1]));
			return b.toString();
		case "Indirimkosullari":
			return esc(liste("indirim").get(0)[0]);
		case "Kurallar":
			return esc(liste("kural").get(0)[0]);
		case "Guzergahlar":
		case "Nereye":
			for (String[] n : liste("nokta"))
				for (String[] t : liste("sefer"))
					if (op.equals("Guzergahlar") ? t[1].equals(n[0]) : t[1].equals(p.get("NeredenId")) && t[2].equals(n[0])) {
						b.append(satir("Guzergah", "Ad", n[1], "Id", n[0]));
						break;
					}
			return b.toString();
		case "SeferAra":
			return seferAra(p);
		case "toplamFiyatKategorili": {
			Sefer s = sefer(p.get("SeferId"));
			double bilet = 0;
			for (String k : liste)
				bilet += ucret(s, k);
			return ucretler(bilet, 0, 0, hizmet(s, liste));
		}
		case "DegisimFiyati": {
			Satis eski = aktifSatis(p.get("eskisefer"));
			double[] f = degisimUcreti(eski, sefer(p.get("yenisefer")));
			return ucretler(f[0], f[1], f[2], f[3]);
		}
		case "KategoriyeFiyatCek":
			return para(ucret(sefer(p.get("SeferId")), p.get("KategoriId")));
		case "Kaydet":
		case "KaydetCift":
			return kaydet(p, op.equals("KaydetCift"));
		case "KaydetDegisim":
			return kaydetDegisim(p);
		case "KullaniciBiletiYolculari":
			for (Satis st : satislar)
				if (st.odendi && !st.iptal && st.pnr.equals(p.get("Pnr")))
					for (Bilet bl : st.biletler) {
						String[] y = bl.yolcu;
						b.append(satir("Yolcu", "DogumTarihi", y[3], "kategori", bul("kategori", y[6])[1], "id", bl.id,
								"adsoyad", y[1] + " " + y[2], "Uyruk", y[4].equals("0") ? "TC" : "Yabancı",
								"tc", y[4].equals("0") ? y[5] : "-", "pnr", bl.pnr, "salon", bl.salon, "koltuk", bl.koltuk,
								"toplam", para(bl.toplam), "iade", para(bl.iade)));
					}
			return b.toString();
		case "PaymentControl":
			return odemeDurumu(p.get("oid"));
		case "KullaniciGirisi": {
			Uye u = uyeEposta(p.get("KullaniciAdiUye"));
			boolean ok = u != null && u.sifre.equals(p.get("SifreUye"));
			return e("Ad", ok ? u.ad + " " + u.soyad : "") + e("Id", ok ? u.id : "0");
		}
		case "KullaniciOlustur": {
			if (uyeEposta(p.get("Email")) != null)
				return "0"; // e-mail taken: any text not 31-39 long reads as failure
			Uye u = new Uye();
			u.id = UUID.randomUUID().toString();
			uyeGuncelle(u, p);
			uyeler.add(u);
			return u.id;
		}
		case "KullaniciGuncelle": {
			Uye u = uye(p.get("ID"));
			if (u == null)
				return e("Id", "0");
			uyeGuncelle(u, p);
			return e("Id", u.id);
		}
		case "KullaniciBilgileri": {
			Uye u = uye(p.get("KullaniciID"));
			if (u == null)
				throw new Hata("Üye bulunamadı.");
			return e("DogumTarihi", u.dogum) + e("Email", u.email) + e("Cinsiyet", u.cinsiyet) + e("Cep", u.cep) + e("Ad", u.ad)
					+ e("Uyruk", u.uyruk) + e("Soyad", u.soyad) + e("TCNo", u.tcNo) + e("BiletTipi", u.biletTipi);
		}
		case "TCKimlikNoKontrol": {
			String tc = p.get("tcIdentity"), ad = buyuk(p.get("ad")), soyad = buyuk(p.get("soyad"));
			String[] k = bul("kimlik", tc == null ? "" : tc.trim());
			if (k != null && k[1].equals(ad) && k[2].equals(soyad))
				return e("Ad", k[1]) + e("Soyad", k[2]) + e("Cinsiyet", k[3]) + e("DogumTarihi", k[4]) + e("TCKimlikNo", k[0]) + e("Durum", "OK");
			return e("Ad", ad) + e("Soyad", soyad) + e("Cinsiyet", "0") + e("DogumTarihi", "") + e("TCKimlikNo", tc) + e("Durum", "HATALI");
		}
		case "KullaniciBiletleri":
			for (Satis st : satislar)
				if (st.odendi && !st.iptal && st.uyeId.length() > 0 && st.uyeId.equals(p.get("KullaniciID"))) {
					Sefer s = sefer(st.seferId);
					Sefer g = st.gidis == null ? null : sefer(st.gidis.seferId);
					double toplam = 0;
					for (Bilet bl : st.biletler)
						toplam += bl.toplam;
					b.append(satir("Bilet", "ID", st.id, "PNR", st.pnr, "Sefer", s.guzergah.replace(" - ", "-"), "SeferID", s.id,
							"SatinAlindigiYer", "Mobil", "Gemi", s.gemi[1], "SeferTarihi", ZAMAN.format(s.kalkis),
							"SatinAlmaTarihi", ZAMAN.format(st.alinma), "Toplam", para(toplam),
							"GidisSefer", g == null ? "" : g.guzergah.replace(" - ", "-") + " " + ZAMAN.format(g.kalkis),
							"GidisSatisID", st.gidis == null ? "" : st.gidis.id));
				}
			return b.toString();
		case "Gemiler":
			for (String[] g : liste("gemi"))
				b.append(satir("Gemi", "ID", g[0], "Ad", g[1], "YolcuSayisi", g[2]));
			return b.toString();
		case "Salonlar":
			for (String[] s : liste("salon"))
				if (s[0].equals(p.get("GemiID")))
					b.append(satir("Salon", "ID", s[1], "Ad", s[2], "BaslangicKoltuk", s[3], "BitisKoltuk", s[4]));
			return b.toString();
		default:
			throw new Hata("Bilinmeyen işlem: " + op);
		}
	}

	/** The transit DataSet reply: a schema, then the diffgram holding one NewDataSet with the rows. */
	String dataSet(String kayit, String... kolonlar) {
		StringBuilder b = new StringBuilder();
		int i = 0;
		for (String[] s : liste(kayit)) {
			b.append("<Table msdata:rowOrder=\"" + i++ + "\">");
			for (int k = 0; k < kolonlar.length; k++)
				b.append(e(kolonlar[k], s[k]));
			b.append("</Table>");
		}
		// A .NET DataSet reply carries an xs:schema that lists every table and column, and gives
		// each Table row a diffgr:id. Here the schema names only NewDataSet, and rows carry only
		// msdata:rowOrder.
		return "<xs:schema xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"NewDataSet\"/></xs:schema>"
				+ "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">"
				+ (b.length() == 0 ? "<NewDataSet xmlns=\"\"/>" : "<NewDataSet xmlns=\"\">" + b + "</NewDataSet>") + "</diffgr:diffgram>";
	}

	// ---- voyages and fares ------------------------------------------------------------------------

	private String seferAra(Map<String, String> p) {
		LocalDate gun;
		try {
			gun = LocalDate.parse(p.get("Tarih"), GUN);
		} catch (Exception ex) {
			throw new Hata("Tarih hatalı.");
		}
		int istenen = sayi(p.get("Tam")) + sayi(p.get("Indirimli")) + sayi(p.get("Ucretsiz"));
		List<Sefer> bulunan = new ArrayList<>();
		List<String[]> tarife = liste("sefer");
		for (int i = 0; i < tarife.size(); i++) {
			String[] t = tarife.get(i);
			if (t[1].equals(p.get("Nereden")) && t[2].equals(p.get("Nereye")) && t[3].contains("" + gun.getDayOfWeek().getValue()))
				bulunan.add(sefer(KOD.format(gun) + "-" + (i + 1)));
		}
		bulunan.sort(Comparator.comparing((Sefer s) -> s.kalkis));
		StringBuilder b = new StringBuilder();
		for (Sefer s : bulunan) {
			int satilan = dolu(s.id).size(), bos = s.koltuk - satilan;
			b.append(satir("Sefer", "id", s.id, "guzergah", s.guzergah, "kalkissaati", s.tarife[4], "yolcusayisi", satilan,
					"koltuksayisi", bos, "tarih", GUN.format(s.kalkis), "saat", s.tarife[4], "aciklama", s.gemi[1],
					"tutar", para(s.tam), "enable", bos > 0 && bos >= istenen ? "enable" : "disable"));
		}
		return b.toString();
	}

	/** The voyage with this id, or a Hata. */
	Sefer sefer(String id) {
		try {
			int tire = id.indexOf('-');
			LocalDate gun = LocalDate.parse(id.substring(0, tire), KOD);
			String[] t = liste("sefer").get(Integer.parseInt(id.substring(tire + 1)) - 1);
			if (t[3].contains("" + gun.getDayOfWeek().getValue())) {
				Sefer s = new Sefer();
				s.id = id;
				s.tarife = t;
				s.kalkis = LocalDateTime.of(gun, LocalTime.parse(t[4]));
				s.tam = Double.parseDouble(bul("hat", t[0])[2]);
				s.gemi = bul("gemi", t[5]);
				s.koltuk = Integer.parseInt(t[6]);
				s.guzergah = bul("nokta", t[1])[1] + " - " + bul("nokta", t[2])[1];
				return s;
			}
		} catch (Exception ex) {
		}
		throw new Hata("Sefer bulunamadı: " + id);
	}

	private Set<Integer> dolu(String seferId) {
		Set<Integer> s = dolu.get(seferId);
		if (s == null)
			dolu.put(seferId, s = new TreeSet<>());
		return s;
	}

	double ucret(Sefer s, String kategoriId) {
		String[] k = bul("kategori", kategoriId == null ? "" : kategoriId);
		if (k == null)
			throw new Hata("Kategori bulunamadı: " + kategoriId);
		return yuvarla(s.tam * Double.parseDouble(k[2]) / 100);
	}

	/** Service fee: per ticket that costs something. */
	private double hizmet(Sefer s, List<String> kategoriler) {
		double h = 0;
		for (String k : kategoriler)
			if (ucret(s, k) > 0)
				h += Double.parseDouble(ayar("hizmet"));
		return h;
	}

	private static String ucretler(double bilet, double iade, double degisim, double hizmet) {
		return e("bilet", para(bilet)) + e("iade", para(iade)) + e("degisim", para(degisim)) + e("hizmet", para(hizmet));
	}

	/** bilet, iade, degisim, hizmet of moving every ticket of the old sale to the new voyage. */
	private double[] degisimUcreti(Satis eski, Sefer yeni) {
		double bilet = 0, iade = 0;
		for (Bilet b : eski.biletler) {
			bilet += ucret(yeni, b.yolcu[6]);
			iade += b.toplam;
		}
		return new double[] { bilet, iade, eski.biletler.size() * Double.parseDouble(ayar("degisim")), 0 };
	}

	private static int sayi(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// ---- sales and payment ------------------------------------------------------------------------

	private String kaydet(Map<String, String> p, boolean cift) {
		String yolcular = p.get("yolcular") == null ? "" : p.get("yolcular");
		String[] f = yolcular.split("\\|", -1);
		if (yolcular.isEmpty() || f.length % 9 != 0)
			throw new Hata("Yolcu listesi hatalı.");
		List<String[]> liste = new ArrayList<>();
		for (int i = 0; i < f.length; i += 9) {
			String[] y = new String[9];
			System.arraycopy(f, i, y, 0, 9);
			liste.add(y);
		}
		Odeme o = yeniOdeme(p);
		o.gidis = yeniSatis(sefer(p.get("sefer")), liste, p.get("UyeID"));
		if (cift) {
			o.donus = yeniSatis(sefer(p.get("seferdonus")), liste, p.get("UyeID"));
			o.donus.gidis = o.gidis;
		}
		o.tutar = tutar(o.gidis) + (cift ? tutar(o.donus) : 0);
		odemeler.put(o.oid, o);
		return e("GidisId", o.gidis.id) + (cift ? e("DonusId", o.donus.id) : "") + e("oid", o.oid) + e("amount", para(o.tutar))
				+ e("tabid", o.tabid) + e("rnd", o.rnd) + e("AllTicketChange", "false") + e("pan", o.pan) + e("Month", o.ay)
				+ e("Year", o.yil) + e("cv2", o.cv2) + e("GidisSeferId", o.gidis.seferId) + (cift ? e("DonusSeferId", o.donus.seferId) : "");
	}

	private String kaydetDegisim(Map<String, String> p) {
		Satis eski = aktifSatis(p.get("eskiid"));
		Sefer yeni = sefer(p.get("yenisefer"));
		double[] f = degisimUcreti(eski, yeni);
		Odeme o = yeniOdeme(p);
		o.degisim = true;
		o.eski = eski;
		o.gidis = yeniSatis(yeni, eski.yolcular, eski.uyeId);
		o.gidis.gidis = eski.gidis;
		o.tutar = f[0] + f[2] + f[3];
		odemeler.put(o.oid, o);
		return e("ChangeId", eski.id) + e("GidisId", o.gidis.id) + e("oid", o.oid) + e("amount", para(o.tutar)) + e("tabid", o.tabid)
				+ e("rnd", o.rnd) + e("AllTicketChange", "1".equals(p.get("butun")) ? "true" : "false") + e("pan", o.pan)
				+ e("Month", o.ay) + e("Year", o.yil) + e("cv2", o.cv2) + e("GidisSeferId", yeni.id);
	}

	private Odeme yeniOdeme(Map<String, String> p) {
		Odeme o = new Odeme();
		o.oid = String.format(Locale.ROOT, "%016X", rnd.nextLong());
		o.tabid = String.valueOf(100000 + rnd.nextInt(900000));
		o.rnd = Long.toHexString(rnd.nextLong());
		o.pan = p.get("number");
		o.ay = p.get("month");
		o.yil = p.get("year");
		o.cv2 = p.get("cv2");
		return o;
	}

	private Satis yeniSatis(Sefer s, List<String[]> yolcular, String uyeId) {
		for (String[] y : yolcular)
			ucret(s, y[6]); // checks the category
		yerVar(s.id, yolcular.size());
		Satis st = new Satis();
		st.id = String.valueOf(++sayac);
		st.seferId = s.id;
		st.yolcular = yolcular;
		st.uyeId = uyeId == null ? "" : uyeId;
		satislar.add(st);
		return st;
	}

	private void yerVar(String seferId, int kisi) {
		if (sefer(seferId).koltuk - dolu(seferId).size() < kisi)
			throw new Hata("Seferde yeterli boş koltuk yok.");
	}

	private double tutar(Satis st) {
		Sefer s = sefer(st.seferId);
		List<String> k = new ArrayList<>();
		double t = 0;
		for (String[] y : st.yolcular) {
			t += ucret(s, y[6]);
			k.add(y[6]);
		}
		return t + hizmet(s, k);
	}

	private Satis aktifSatis(String id) {
		for (Satis s : satislar)
			if (s.id.equals(id) && s.odendi && !s.iptal)
				return s;
		throw new Hata("Bilet bulunamadı: " + id);
	}

	private String odemeDurumu(String oid) {
		Odeme o = oid == null ? null : odemeler.get(oid);
		if (o == null)
			return e("Status", "Error") + e("ErrorMessage", "Ödeme kaydı bulunamadı.") + "<GidisBiletler/><DonusBiletler/>";
		boolean tamam = o.durum.equals("Success");
		return e("Status", o.durum) + e("ErrorMessage", o.hata) + kap("GidisBiletler", tamam ? yBiletler(o.gidis) : "")
				+ kap("DonusBiletler", tamam && o.donus != null ? yBiletler(o.donus) : "");
	}

	private static String yBiletler(Satis st) {
		StringBuilder b = new StringBuilder();
		for (Bilet bl : st.biletler)
			b.append(satir("YBilet", "pnr", bl.pnr, "id", bl.id, "adsoyad", bl.yolcu[1] + " " + bl.yolcu[2], "salon", bl.salon,
					"koltuk", bl.koltuk, "toplam", para(bl.toplam)));
		return b.toString();
	}

	/** The cardholder approved on the 3-D page: check the card, seat the passengers, issue the tickets under one PNR. */
	void onayla(Odeme o) {
		if (!o.durum.equals("Pending"))
			return;
		if (!luhn(o.pan)) {
			reddet(o, "Kart numarası geçersiz.");
			return;
		}
		try {
			if (o.eski != null && (!o.eski.odendi || o.eski.iptal))
				throw new Hata("Değiştirilecek bilet artık geçerli değil.");
			yerVar(o.gidis.seferId, o.gidis.yolcular.size());
			if (o.donus != null)
				yerVar(o.donus.seferId, o.donus.yolcular.size());
		} catch (Hata h) {
			reddet(o, h.getMessage());
			return;
		}
		String pnr;
		do
			pnr = "" + (char) ('A' + rnd.nextInt(26)) + (char) ('A' + rnd.nextInt(26)) + (char) ('A' + rnd.nextInt(26))
					+ String.format(Locale.ROOT, "%05d", rnd.nextInt(100000));
		while (!pnrler.add(pnr));
		if (o.eski != null) {
			o.eski.iptal = true;
			for (Bilet b : o.eski.biletler)
				dolu(o.eski.seferId).remove(b.koltuk);
		}
		biletle(o.gidis, pnr, o.eski);
		if (o.donus != null)
			biletle(o.donus, pnr, null);
		o.pnr = pnr;
		o.durum = "Success";
	}

	void reddet(Odeme o, String mesaj) {
		if (o.durum.equals("Pending")) {
			o.durum = "Error";
			o.hata = mesaj;
		}
	}

	private void biletle(Satis st, String pnr, Satis eski) {
		Sefer s = sefer(st.seferId);
		Set<Integer> d = dolu(s.id);
		int koltuk = 1;
		for (int i = 0; i < st.yolcular.size(); i++) {
			while (d.contains(koltuk))
				koltuk++;
			d.add(koltuk);
			Bilet b = new Bilet();
			b.id = String.valueOf(++sayac);
			b.pnr = pnr;
			b.yolcu = st.yolcular.get(i);
			b.koltuk = koltuk;
			b.salon = "";
			for (String[] sl : liste("salon"))
				if (sl[0].equals(s.gemi[0]) && Integer.parseInt(sl[3]) <= koltuk && koltuk <= Integer.parseInt(sl[4]))
					b.salon = sl[2];
			b.toplam = ucret(s, b.yolcu[6]);
			b.iade = eski == null ? 0 : eski.biletler.get(i).toplam;
			st.biletler.add(b);
		}
		st.pnr = pnr;
		st.odendi = true;
		st.alinma = LocalDateTime.now();
	}

	static boolean luhn(String pan) {
		if (pan == null || !pan.matches("[0-9]{12,19}"))
			return false;
		int toplam = 0;
		for (int i = 0; i < pan.length(); i++) {
			int d = pan.charAt(pan.length() - 1 - i) - '0';
			if (i % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			toplam += d;
		}
		return toplam % 10 == 0;
	}

	// ---- members ----------------------------------------------------------------------------------

	private static Uye uye(String[] f) {
		Uye u = new Uye();
		u.id = f[0];
		u.ad = f[1];
		u.soyad = f[2];
		u.uyruk = f[3];
		u.tcNo = f[4];
		u.dogum = f[5];
		u.email = f[6];
		u.cep = f[7];
		u.cinsiyet = f[8];
		u.sifre = f[9];
		u.biletTipi = f[10];
		return u;
	}

	private Uye uye(String id) {
		for (Uye u : uyeler)
			if (u.id.equals(id))
				return u;
		return null;
	}

	private Uye uyeEposta(String email) {
		for (Uye u : uyeler)
			if (email != null && u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	/** KullaniciOlustur/KullaniciGuncelle fields; AdSoyad is split at its last space. */
	private static void uyeGuncelle(Uye u, Map<String, String> p) {
		String adSoyad = p.get("AdSoyad") == null ? "" : p.get("AdSoyad").trim();
		int bosluk = adSoyad.lastIndexOf(' ');
		u.ad = bosluk < 0 ? adSoyad : adSoyad.substring(0, bosluk);
		u.soyad = bosluk < 0 ? "" : adSoyad.substring(bosluk + 1);
		u.uyruk = p.get("Uyruk");
		u.tcNo = p.get("TCNo");
		u.dogum = p.get("DogumTarihi");
		u.email = p.get("Email") == null ? "" : p.get("Email").trim();
		u.cep = p.get("CepTelefonu");
		u.cinsiyet = p.get("Cinsiyet");
		u.sifre = p.get("Sifre") == null ? "" : p.get("Sifre");
		u.biletTipi = p.get("BiletTipi");
	}

	private static String buyuk(String s) {
		return s == null ? "" : s.trim().toUpperCase(TR);
	}
}
