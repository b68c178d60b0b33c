package com.lorvotix.wps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one expense or KM entry of the monthly lists. For KM, amount is the distance and
 * value what it is worth.
 */
public class Expenses implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName(value = "id")
	public String id;

	@SerializedName(value = "description")
	public String description;

	@SerializedName(value = "customer")
	public String customer;

	@SerializedName(value = "amount")
	public String amount;

	@SerializedName(value = "value")
	public String value;

	@SerializedName(value = "created_at")
	public String created_at;

	@SerializedName(value = "type")
	public String type;
}
