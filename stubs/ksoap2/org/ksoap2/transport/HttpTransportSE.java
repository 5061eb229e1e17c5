/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2), written from the app's callers.
 * Only the members the app uses are here.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP 1.1 over HTTP: POSTs the envelope as text/xml;charset=utf-8 with a SOAPAction header and reads the
 * reply into the envelope. A SOAP Fault or an HTTP error status throws IOException, a reply that is not a
 * SOAP envelope XmlPullParserException.
 */
public class HttpTransportSE {

	private String url;

	/** accepted; nothing more is logged */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Unlike ksoap2, where setting debug makes call keep the sent and received XML in requestDump
	 * and responseDump, this stub keeps neither.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException,
			XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		KXmlSerializer xs = new KXmlSerializer();
		xs.setOutput(request, "UTF-8");
		envelope.write(xs);
		xs.flush();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setFixedLengthStreamingMode(request.size());
			OutputStream out = connection.getOutputStream();
			request.writeTo(out);
			out.close();

			int status = connection.getResponseCode();
			if (status >= 300) {
				// a Fault in the error body throws its own IOException; anything else reports the status
				InputStream error = connection.getErrorStream();
				if (error != null)
					try {
						parse(envelope, error);
					} catch (XmlPullParserException e) {
					}
				throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
			}
			parse(envelope, connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private void parse(SoapSerializationEnvelope envelope, InputStream in) throws IOException,
			XmlPullParserException {
		try {
			KXmlParser xp = new KXmlParser();
			xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			xp.setInput(in, null);
			envelope.parse(xp);
		} finally {
			in.close();
		}
	}
}
