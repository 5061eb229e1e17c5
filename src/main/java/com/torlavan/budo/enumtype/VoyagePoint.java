/*
 * Enum with two constants, Gidis (ordinal 0) and Donus (ordinal 1).
 */
package com.torlavan.budo.enumtype;

public enum VoyagePoint {
	Gidis, Donus
}
