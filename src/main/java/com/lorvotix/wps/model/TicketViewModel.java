/*
 * Gson-mapped detail of one ticket: id, wps_code, status, client_name, cnpj, reason, cost_center,
 * when and by whom it was opened, deadline, closed_at, a nested contact and the solution. All
 * values except contact are kept as strings, so nothing here parses dates or numbers. Java
 * serialization of an instance also needs ContactModel to be serializable.
 */
package com.lorvotix.wps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TicketViewModel implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName(value = "id")
	public String id;
	@SerializedName(value = "wps_code")
	public String wps_code;
	@SerializedName(value = "status")
	public String status;
	@SerializedName(value = "client_name")
	public String client_name;
	@SerializedName(value = "cnpj")
	public String cnpj;
	@SerializedName(value = "reason")
	public String reason;
	@SerializedName(value = "cost_center")
	public String cost_center;
	@SerializedName(value = "opened_at")
	public String opened_at;
	@SerializedName(value = "opened_by")
	public String opened_by;
	@SerializedName(value = "deadline")
	public String deadline;
	@SerializedName(value = "closed_at")
	public String closed_at;
	@SerializedName(value = "contact")
	public ContactModel contact;
	@SerializedName(value = "solution")
	public String solution;

}
