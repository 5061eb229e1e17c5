/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2), written from the app's callers.
 * Only the members the app uses are here.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the request SoapObject as a SOAP 1.1 envelope and reads the reply into SoapObjects and SoapPrimitives.
 *
 * Request:
 * <v:Envelope xmlns:i="XSI" xmlns:d="XSD" xmlns:v="ENV"><v:Header>headerOut...</v:Header><v:Body>
 * <Op xmlns="ns"><Name i:type="d:string">text</Name><Count i:type="d:int">0</Count><Flag i:type="d:boolean">false</Flag>
 * <Nested><string i:type="d:string">a</string></Nested><Missing i:null="true" /></Op></v:Body></v:Envelope>
 *
 * Reply, read by local name (prefixes and attributes other than nil are ignored):
 * an element with child elements is a SoapObject, one with text a SoapPrimitive, one with no content
 * at all an empty SoapObject, one with i:nil="true" (or i:null="true") a null value.
 * A Fault as the first child of Body throws an IOException.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** accepted; requests are always written with the operation's namespace as the default namespace */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** the single child of the reply's response element (OpResponse/OpResult), or null if it has none */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject))
			return bodyIn;
		SoapObject wrapper = (SoapObject) bodyIn;
		// With several properties this returns only the first, whereas ksoap2 returns all of them
		// as a Vector.
		return wrapper.getPropertyCount() == 0 ? null : wrapper.getProperty(0);
	}

	public void write(XmlSerializer xs) throws IOException {
		xs.setPrefix("i", XSI);
		xs.setPrefix("d", XSD);
		xs.setPrefix("v", ENV);
		xs.startTag(ENV, "Envelope");
		xs.startTag(ENV, "Header");
		if (headerOut != null)
			for (int i = 0; i < headerOut.length; i++)
				headerOut[i].write(xs);
		xs.endTag(ENV, "Header");
		xs.startTag(ENV, "Body");
		writeObject(xs, (SoapObject) bodyOut);
		xs.endTag(ENV, "Body");
		xs.endTag(ENV, "Envelope");
	}

	private void writeObject(XmlSerializer xs, SoapObject obj) throws IOException {
		String ns = obj.getNamespace();
		xs.setPrefix("", ns);
		xs.startTag(ns, obj.getName());
		for (int i = 0; i < obj.getPropertyCount(); i++) {
			Object value = obj.getProperty(i);
			if (value instanceof SoapObject) {
				writeObject(xs, (SoapObject) value);
				continue;
			}
			xs.startTag(ns, obj.getPropertyName(i));
			if (value == null)
				xs.attribute(XSI, "null", "true");
			else {
				xs.attribute(XSI, "type", value instanceof Integer ? "d:int" : value instanceof Boolean ? "d:boolean"
						: "d:string");
				xs.text(value.toString());
			}
			xs.endTag(ns, obj.getPropertyName(i));
		}
		xs.endTag(ns, obj.getName());
	}

	/** reads a reply; the parser must have namespace processing on and stand before the document */
	public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
		bodyIn = null;
		xp.nextTag();
		xp.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			if (!xp.getName().equals("Body")) {
				skip(xp);
				continue;
			}
			if (xp.nextTag() == XmlPullParser.START_TAG) {
				String name = xp.getName();
				Object element = readElement(xp);
				// ksoap2 keeps a Fault in bodyIn and throws SoapFault, an IOException, only from
				// getResponse; here parse itself throws.
				if (name.equals("Fault"))
					throw new IOException("SOAP " + element);
				bodyIn = element;
			}
			return;
		}
		throw new XmlPullParserException("no SOAP Body", xp, null);
	}

	private Object readElement(XmlPullParser xp) throws IOException, XmlPullParserException {
		boolean nil = false;
		for (int i = 0; i < xp.getAttributeCount(); i++)
			if ((xp.getAttributeName(i).equals("nil") || xp.getAttributeName(i).equals("null"))
					&& xp.getAttributeValue(i).equals("true"))
				nil = true;
		SoapObject obj = new SoapObject(xp.getNamespace(), xp.getName());
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = xp.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = xp.getName();
				obj.addProperty(name, readElement(xp));
			} else if (event == XmlPullParser.TEXT)
				text.append(xp.getText());
			else if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("unexpected end of reply", xp, null);
		}
		if (nil)
			return null;
		if (obj.getPropertyCount() == 0 && text.length() > 0)
			return new SoapPrimitive(text.toString());
		return obj;
	}

	private void skip(XmlPullParser xp) throws IOException, XmlPullParserException {
		for (int depth = 1; depth > 0;) {
			int event = xp.next();
			if (event == XmlPullParser.START_TAG)
				depth++;
			else if (event == XmlPullParser.END_TAG)
				depth--;
			else if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("unexpected end of reply", xp, null);
		}
	}
}
