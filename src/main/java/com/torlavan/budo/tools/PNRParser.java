/*
 * Finds codes of three letters followed by five digits in text, after removing spaces and line
 * breaks. guessPnr returns a code only when exactly one is found. With several, it looks for a
 * single <tr>…</tr> span that holds a code, strips the row tags and retries on that span;
 * otherwise it returns null. getAllPnrs returns every match.
 */
package com.torlavan.budo.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PNRParser {

	private final static String TAG = "PNRParser";

	private final static String PNR_PATTERN = "[a-zA-Z]{3}[0-9]{5}";
	/**
	 * With line breaks removed, the greedy .+ can run from the first <tr> to the last </tr>, so
	 * several rows may form one span.
	 */
	private final static String PNR_PATTERN_EXTENDED = "<tr>.+[a-zA-Z]{3}[0-9]{5}.+<\\/tr>";

	private static ArrayList<String> execute(String input, String patternStr) {
		ArrayList<String> outputList = new ArrayList<String>();
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(input);
		while (matcher.find()) {
			outputList.add(matcher.group());
		}
		return outputList;
	}

	private static String normalize(String input) {
		// Removing spaces also joins split codes: "ABC 12345" becomes "ABC12345" and matches.
		return input.replace("\n", "").replace("\r", "").replace(" ", "");
	}

	private static boolean isSingleElement(@SuppressWarnings("rawtypes") Collection coll) {
		return coll == null ? false : coll.size() == 1;
	}

	/**
	 * Tries to extract PNR code from given string if possible.
	 * 
	 * @param input
	 *            string
	 * @return pnr code
	 */
	public static String guessPnr(String input) {
		if (input == null) {
			Log.i(TAG, "guessPnr(" + input + ") : input null");
			return null;
		}
		String normalized = normalize(input);
		ArrayList<String> list = execute(normalized, PNR_PATTERN);
		if (isSingleElement(list)) {
			String pnr = list.get(0);
			Log.i(TAG, "guessPnr(" + normalized + ") : pnr = " + pnr);
			return pnr;
		} else if (list.size() > 1) {
			Log.i(TAG, "guessPnr() : find more than 1 pnr. cutting the input");
			list = execute(normalized, PNR_PATTERN_EXTENDED);
			if (isSingleElement(list)) {
				// The retried text has no <tr> left, so if it still holds several codes the second
				// round returns null instead of recursing again.
				input = list.get(0);
				input = input.replace("<tr>", "").replace("</tr>", "");
				return guessPnr(input);
			}
		}
		return null;
	}

	/**
	 * Gets list of PNR codes if possible
	 * @param input to parse
	 * @return List of PNR codes 
	 */
	public static ArrayList<String> getAllPnrs(String input) {
		if (input == null) {
			Log.i(TAG, "guessPnr(" + input + ") : input null");
			return null;
		}
		String normalized = normalize(input);
		ArrayList<String> list = new ArrayList<String>();
		// An empty list, not null, when no code is found.
		list = execute(normalized, PNR_PATTERN);		
		return list;
	}
}
