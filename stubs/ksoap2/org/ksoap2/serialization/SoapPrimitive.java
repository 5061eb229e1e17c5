/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2), written from the app's callers.
 * Only the members the app uses are here.
 */
package org.ksoap2.serialization;

/**
 * A reply element that holds text; toString() gives the text.
 */
public class SoapPrimitive {

	private String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
