/*
 * Holds the name, phone and email that Gson fills from the same JSON keys; Serializable with a
 * fixed serialVersionUID of 1.
 */
package com.lorvotix.wps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a ticket's contact person.
 */
public class ContactModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName(value = "name")
	public String name;

	@SerializedName(value = "phone")
	public String phone;

	@SerializedName(value = "email")
	public String email;
}
