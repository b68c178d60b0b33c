/*
 * Gson-mapped summary of one ticket, which GetClosedTicketsListRequestTask parses in bulk from a
 * JSON array. Every field, including amount and value, is a string, and keys missing from the JSON
 * stay null because nothing here sets defaults.
 */
package com.lorvotix.wps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ticketmodel implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName(value = "id")
	public String id;

	@SerializedName(value = "name")
	public String name;

	@SerializedName(value = "description")
	public String description;

	@SerializedName(value = "opened_at")
	public String opened_at;

	@SerializedName(value = "client_name")
	public String client_name;

	@SerializedName(value = "amount")
	public String amount;

	@SerializedName(value = "type")
	public String type;

	@SerializedName(value = "deadline")
	public String deadline;

	@SerializedName(value = "value")
	public String value;

}
