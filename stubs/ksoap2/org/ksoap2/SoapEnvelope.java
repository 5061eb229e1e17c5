/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2), written from the app's callers
 * (service/Services.java, tools/RegisterDevice.java); no registry reachable here serves the library.
 * Only the members the app uses are here.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;

/**
 * SOAP 1.1 envelope: the namespaces, the header elements to send and the body going out and coming back.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public int version;

	/** elements written into the SOAP Header, in order */
	public Element[] headerOut;

	/** the request written into the Body */
	public Object bodyOut;

	/** the first element inside the reply's Body */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
