package com.lorvotix.wps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one customer, the cost center an expense is charged to.
 */
public class Customer implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName(value = "id")
	private String id;

	@SerializedName(value = "name")
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
