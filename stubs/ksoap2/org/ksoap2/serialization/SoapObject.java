/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2), written from the app's callers.
 * Only the members the app uses are here.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with named properties, kept in the order they were added (request) or read (reply).
 * A property value is a String, Integer or Boolean (request), a SoapPrimitive (reply text),
 * a nested SoapObject, or null (a nil element).
 *
 * getProperty(String) gives the first property of that name. The reply lists the app reads by name
 * (PaymentControl's GidisBiletler, DonusBiletler) must therefore come as ONE container element whose
 * children are the rows; Services casts that container to SoapObject and reads its rows by index.
 * It also casts the same value to java.util.List (Services.java:889, 898) to keep the rows; a
 * SoapObject is not a List, so that cast fails there, inside its own try, after the pnr list is
 * already read; nothing reads the GidisBiletler/DonusBiletler fields it would fill.
 */
public class SoapObject {

	private String namespace;
	private String name;
	private List<String> names = new ArrayList<String>();
	private List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public SoapObject addSoapObject(SoapObject soapObject) {
		return addProperty(soapObject.getName(), soapObject);
	}

	public int getPropertyCount() {
		return values.size();
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public Object getProperty(String name) {
		int index = names.indexOf(name);
		if (index < 0)
			throw new RuntimeException("illegal property: " + name);
		return values.get(index);
	}

	public String getPropertyAsString(int index) {
		return getProperty(index).toString();
	}

	public String getPropertyAsString(String name) {
		return getProperty(name).toString();
	}

	/** the text of a text element; "" for an empty or nil element */
	public Object getPrimitiveProperty(String name) {
		Object value = getProperty(name);
		if (value == null || (value instanceof SoapObject && ((SoapObject) value).getPropertyCount() == 0))
			return "";
		return value;
	}

	public String getPrimitivePropertyAsString(String name) {
		return getPrimitiveProperty(name).toString();
	}

	/** An element without content reads "anyType{}": it had no type, and callers test for it. */
	@Override
	public String toString() {
		// ksoap2 always starts with the object's own name; here any object without properties, a
		// request one too, prints "anyType{}".
		StringBuilder s = new StringBuilder(values.isEmpty() ? "anyType" : name).append('{');
		for (int i = 0; i < values.size(); i++)
			s.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		return s.append('}').toString();
	}
}
