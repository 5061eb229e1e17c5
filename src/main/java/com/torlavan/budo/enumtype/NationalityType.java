/*
 * Enum with two constants, TC and Yabanci, in that order.
 */
package com.torlavan.budo.enumtype;

public enum NationalityType {
	TC, Yabanci
}
