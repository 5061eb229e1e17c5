/*
 * Holds one piece of text and reports it as HTML when it contains an opening table, html or style
 * tag, ignoring case.
 */
package com.torlavan.budo.model;

public class Duyuru {
	String text;

	public Duyuru() {
	}
	
	public Duyuru(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}	
	
	/**
	 * Needs text to be non-null, which the no-argument constructor does not ensure.
	 */
	public boolean isHtml() {
		boolean ishtml = false;
		
		if (text.toLowerCase().contains("<table")) {
			ishtml = true;
		}
		
		if (text.toLowerCase().contains("<html")) {
			ishtml = true;
		}

		if (text.toLowerCase().contains("<style")) {
			ishtml = true;
		}
		
		return ishtml;
	}
}
