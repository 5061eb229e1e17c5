/*
 * Enum with two constants, TekYon (ordinal 0) and GidisDonus (ordinal 1).
 */
package com.torlavan.budo.enumtype;

public enum VoyageType {
	TekYon, GidisDonus
}
