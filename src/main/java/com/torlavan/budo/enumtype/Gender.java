/*
 * Enum with two constants, Male and Female, in that order.
 */
package com.torlavan.budo.enumtype;

public enum Gender {
	Male, Female
}
