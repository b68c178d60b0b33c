/*
 * Callback through which the request tasks return a parsed result on success or the string "error"
 * on failure.
 */
package com.lorvotix.wps.services;

public interface AsyncCallListener {

	void onResponseReceived(Object result);

	void onErrorReceived(String result);
}
