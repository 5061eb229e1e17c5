/*
 * Four public double fields, each 0.0 until assigned.
 */
package com.torlavan.budo.model;

public class TicketFeeResultModel {

	public double    bilet;
	public double    degisim;
	public double    iade;
	public double    hizmet;

}
