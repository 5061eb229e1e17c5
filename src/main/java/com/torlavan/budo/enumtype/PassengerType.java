/*
 * Four passenger categories that Yolcu and KayitliYolcu assign.
 */
package com.torlavan.budo.enumtype;

public enum PassengerType {
	Tam, Indirimli, UcretsizCocuk, UcretliCocuk
}
