/*
 * Public-field holder of five string identifiers, with no behaviour.
 */
package com.torlavan.budo.service;

public class PaymentControlModel {
	public String changeId;
	public String tabId;
	public String oid;
	public String donusId;
	public String gidisId;

}
