package com.torlavan.budo.service;

/**
 * servisten dönen bilgiyi döndürmek için kullanılan arayüz
 * 
 */
public interface TaskListener<T> {

	/**
	 * işlem gerçekleşince veri döndüren method
	 * 
	 * @param result
	 *            - işlem tipine göre döndürülen değer
	 */
	public void onFinish(T result);
}
