/*
 * Stand-in for the four servers the app talks to, on 127.0.0.1 only:
 *  - the ferry company's SOAP service      POST /mobil.asmx                       (operations in Feribot)
 *  - the city transit SOAP service          POST /ulasimmobilservis.asmx           (DataSets, header credentials checked)
 *  - the notification SOAP service          POST /notification/Notification.asmx   (InsertMobileUser is recorded)
 *  - the bank's 3-D Secure payment page     POST /Home/FerrySuccess3D              (a confirmation form, see below)
 * Wire contract: the SERVICES.md handed to the developers. State is in memory, seeded from stub/seed.txt on the classpath.
 * The app is pointed here by the system properties budo.SoapAddress, budo.HttpTransportURL,
 * budo.NotificationAddress and budo.Payment_Endpoint. Start: java -cp <classes> stub.StubServer 18080
 *
 * 3-D page: the app's POST (oid=..&amount=..&pan=..&Month=..&Year=..&cv2=..) gets a form with two buttons:
 * POST /Home/Onay3D (approve) and POST /Home/Red3D (decline), each with the field oid (the query string works
 * too). A pan failing the Luhn check fails the sale at once. Both answer 303 to /3d/{oid}/OdemeBasariliMobil.aspx
 * (sale) or /3d/{oid}/DegisimBasariliMobil.aspx (change), which hold IsSucces, PNRGidis and the PNR, or to
 * /3d/{oid}/Error3DMobil, which holds Hata and the message. Until then PaymentControl answers Pending.
 *
 * PaymentControl list shape: GidisBiletler and DonusBiletler are always
 * sent, each an element whose children are all <YBilet> rows (pnr, id, adsoyad, salon, koltuk, toplam), or the
 * empty element <GidisBiletler/>. The app reads the pnr of each child and then tries a (List) cast inside a try;
 * nothing reads the cast's result, so a List or a caught ClassCastException both work.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class StubServer {

	/** The TcRequestStatus answer; false means the identity service works and the app checks TC numbers. */
	public volatile boolean tcRequestStatus;

	/** Every InsertMobileUser call: its parameters by name (firmaId, deviceId, duyuruNotification...). */
	public final List<Map<String, String>> devices = new CopyOnWriteArrayList<>();

	private final Feribot feribot;
	private final HttpServer http;
	private final ExecutorService is = Executors.newCachedThreadPool();

	public StubServer(int port) {
		try (InputStream in = StubServer.class.getResourceAsStream("/stub/seed.txt")) {
			feribot = new Feribot(in);
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException("seed.txt okunamadı", e);
		}
		tcRequestStatus = Boolean.parseBoolean(feribot.ayar("tcRequestStatus"));
		http.createContext("/", this::handle);
		http.setExecutor(is);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
		is.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The oids whose payment waits for the 3-D page's approval or decline. */
	public List<String> pendingOids() {
		List<String> l = new ArrayList<>();
		synchronized (feribot) {
			for (Feribot.Odeme o : feribot.odemeler.values())
				if (o.durum.equals("Pending"))
					l.add(o.oid);
		}
		return l;
	}

	public static void main(String[] args) {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		s.start();
		System.out.println("StubServer http://127.0.0.1:" + s.getPort() + "/");
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String yol = x.getRequestURI().getPath();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			InputStream in = x.getRequestBody();
			for (int n; (n = in.read(buf)) > 0;)
				bo.write(buf, 0, n);
			String govde = new String(bo.toByteArray(), StandardCharsets.UTF_8);
			if (yol.endsWith(".asmx"))
				soap(x, bo.toByteArray());
			else if (yol.equals("/Home/FerrySuccess3D"))
				odemeSayfasi(x, form(govde, x.getRequestURI().getRawQuery()));
			else if (yol.equals("/Home/Onay3D") || yol.equals("/Home/Red3D"))
				karar(x, form(govde, x.getRequestURI().getRawQuery()).get("oid"), yol.equals("/Home/Onay3D"));
			else if (yol.startsWith("/3d/"))
				sonucSayfasi(x, yol.split("/")[2]);
			else
				gonder(x, 404, "text/plain", "Bulunamadı: " + yol);
		} catch (Exception e) {
			e.printStackTrace();
			gonder(x, 500, "text/plain", String.valueOf(e));
		} finally {
			x.close();
		}
	}

	// ---- SOAP -------------------------------------------------------------------------------------

	private void soap(HttpExchange x, byte[] govde) throws IOException {
		String op = null, sonuc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element zarf = f.newDocumentBuilder().parse(new ByteArrayInputStream(govde)).getDocumentElement();
			Element baslik = cocuk(zarf, "Header"), islem = cocuklar(cocuk(zarf, "Body")).get(0);
			String eylem = x.getRequestHeaders().getFirst("SOAPAction");
			eylem = eylem == null ? "" : eylem.replace("\"", "").trim();
			// An empty SOAPAction falls back to the name of the body element. An ASMX service
			// routes on SOAPAction by default, so it answers such a request with a Fault instead.
			op = eylem.isEmpty() ? islem.getLocalName() : eylem.substring(eylem.lastIndexOf('/') + 1);
			Map<String, String> p = new LinkedHashMap<>();
			List<String> liste = new ArrayList<>(); // the <string> items of kategoriIdList
			for (Element c : cocuklar(islem)) {
				if (!cocuklar(c).isEmpty())
					for (Element s : cocuklar(c))
						liste.add(s.getTextContent());
				else
					p.put(c.getLocalName(), bos(c) ? null : c.getTextContent());
			}
			synchronized (feribot) {
				switch (op) {
				case "TcRequestStatus":
					sonuc = String.valueOf(tcRequestStatus);
					break;
				case "fn_BudoSatisNoktalari":
					kimlik(baslik, "BudoSatisNoktalariKimlikDenetimi");
					sonuc = feribot.dataSet("satisnokta", "Unvan", "Telefon", "KoordinatY", "KoordinatX");
					break;
				case "fn_BukartDolumBayileri":
					kimlik(baslik, "BukartDolumBayileriKimlikDenetimi");
					sonuc = feribot.dataSet("bayi", "unvan", "adres", "telefon", "YKoordinat", "XKoordinat");
					break;
				case "InsertMobileUser":
					devices.add(p);
					sonuc = "true";
					break;
				default:
					sonuc = feribot.islem(op, p, liste);
				}
			}
		} catch (Feribot.Hata h) {
			gonder(x, 500, "text/xml; charset=utf-8", zarf("<soap:Fault><faultcode>soap:Server</faultcode>"
					+ Feribot.e("faultstring", h.getMessage()) + "</soap:Fault>"));
			return;
		} catch (Exception e) {
			e.printStackTrace();
			gonder(x, 500, "text/xml; charset=utf-8", zarf("<soap:Fault><faultcode>soap:Client</faultcode>"
					+ Feribot.e("faultstring", "Geçersiz istek: " + op + ": " + e) + "</soap:Fault>"));
			return;
		}
		String r = op + "Result";
		gonder(x, 200, "text/xml; charset=utf-8", zarf("<" + op + "Response xmlns=\"http://tempuri.org/\">"
				+ (sonuc.isEmpty() ? "<" + r + "/>" : "<" + r + ">" + sonuc + "</" + r + ">") + "</" + op + "Response>"));
	}

	/** The transit header: <X><Username/><Password/></X> equal to the app's values kept in seed.txt. */
	private void kimlik(Element baslik, String ad) {
		Element h = baslik == null ? null : cocuk(baslik, ad);
		if (h == null || cocuk(h, "Username") == null || cocuk(h, "Password") == null
				|| !cocuk(h, "Username").getTextContent().equals(feribot.ayar("ulasimKullanici"))
				|| !cocuk(h, "Password").getTextContent().equals(feribot.ayar("ulasimSifre")))
			throw new Feribot.Hata("Kimlik doğrulanamadı.");
	}

	private static String zarf(String govde) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + govde + "</soap:Body></soap:Envelope>";
	}

	private static List<Element> cocuklar(Element e) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				l.add((Element) n);
		return l;
	}

	private static Element cocuk(Element e, String ad) {
		for (Element c : cocuklar(e))
			if (ad.equals(c.getLocalName()))
				return c;
		return null;
	}

	/** i:null="true" or i:nil="true" */
	private static boolean bos(Element e) {
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++) {
			Attr at = (Attr) a.item(i);
			String ad = at.getLocalName() == null ? at.getName() : at.getLocalName();
			if ((ad.equals("null") || ad.equals("nil")) && at.getValue().equals("true"))
				return true;
		}
		return false;
	}

	// ---- bank 3-D Secure page ---------------------------------------------------------------------

	/** The app's POST: a card failing Luhn fails the sale, otherwise the cardholder sees approve and decline. */
	private void odemeSayfasi(HttpExchange x, Map<String, String> f) throws IOException {
		Feribot.Odeme o;
		synchronized (feribot) {
			o = feribot.odemeler.get(f.get("oid"));
			if (o == null || !o.durum.equals("Pending")) {
				git(x, o, f.get("oid"));
				return;
			}
			if (f.get("pan") != null && !f.get("pan").isEmpty())
				o.pan = f.get("pan");
			if (!Feribot.luhn(o.pan)) {
				feribot.reddet(o, "Kart numarası geçersiz.");
				git(x, o, o.oid);
				return;
			}
		}
		String oid = Feribot.esc(o.oid);
		gonder(x, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>3D Secure</title></head><body>"
				+ "<h2>3D Secure doğrulama</h2><p>İşlem: " + oid + "</p><p>Tutar: " + Feribot.para(o.tutar) + " TL</p>"
				+ "<p>Kart: **** " + Feribot.esc(o.pan.substring(o.pan.length() - 4)) + "</p>"
				+ "<form method=\"post\" action=\"/Home/Onay3D\"><input type=\"hidden\" name=\"oid\" value=\"" + oid + "\">"
				+ "<input type=\"submit\" value=\"Onayla\"></form>"
				+ "<form method=\"post\" action=\"/Home/Red3D\"><input type=\"hidden\" name=\"oid\" value=\"" + oid + "\">"
				+ "<input type=\"submit\" value=\"Reddet\"></form></body></html>");
	}

	private void karar(HttpExchange x, String oid, boolean onay) throws IOException {
		Feribot.Odeme o;
		synchronized (feribot) {
			o = oid == null ? null : feribot.odemeler.get(oid);
			if (o != null && onay)
				feribot.onayla(o);
			else if (o != null)
				feribot.reddet(o, "Ödeme kart sahibi tarafından onaylanmadı.");
		}
		git(x, o, oid);
	}

	/** 303 to the page the payment landed on. */
	private void git(HttpExchange x, Feribot.Odeme o, String oid) throws IOException {
		String sayfa = o == null || !o.durum.equals("Success") ? "Error3DMobil"
				: o.degisim ? "DegisimBasariliMobil.aspx" : "OdemeBasariliMobil.aspx";
		x.getResponseHeaders().set("Location", "/3d/" + (oid == null || oid.isEmpty() ? "-" : URLEncoder.encode(oid, "UTF-8")) + "/" + sayfa);
		x.sendResponseHeaders(303, -1);
	}

	private void sonucSayfasi(HttpExchange x, String oid) throws IOException {
		String govde;
		synchronized (feribot) {
			Feribot.Odeme o = feribot.odemeler.get(oid);
			if (o != null && o.durum.equals("Success"))
				govde = "<h2>Ödemeniz alındı</h2><input type=\"hidden\" id=\"IsSucces\" name=\"IsSucces\" value=\"True\">"
						+ "<p>PNRGidis: <span id=\"PNRGidis\">" + o.pnr + "</span></p>";
			else
				govde = "<h2>Hata</h2><p id=\"Hata\">" + Feribot.esc(o == null ? "Ödeme kaydı bulunamadı." : o.durum.equals("Pending")
						? "Ödeme onay bekliyor." : o.hata) + "</p>";
		}
		gonder(x, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>3D Secure</title></head><body>" + govde + "</body></html>");
	}

	/** The app posts raw, not URL-encoded text; a browser form is encoded. Both are read. */
	private static Map<String, String> form(String govde, String sorgu) {
		Map<String, String> m = new HashMap<>();
		for (String parca : ((sorgu == null ? "" : sorgu) + "&" + govde).split("&")) {
			int i = parca.indexOf('=');
			if (i <= 0)
				continue;
			String v = parca.substring(i + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
			}
			m.put(parca.substring(0, i), v.trim());
		}
		return m;
	}

	private static void gonder(HttpExchange x, int kod, String tur, String govde) throws IOException {
		byte[] b = govde.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", tur);
		x.sendResponseHeaders(kod, b.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(b);
		}
	}
}
