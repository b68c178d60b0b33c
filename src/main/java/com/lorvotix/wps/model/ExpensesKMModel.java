/*
 * Response that DespesasListRequestTask parses with Gson: a report, a total kept as text, and the
 * list read from the JSON key "expenses".
 */
package com.lorvotix.wps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ExpensesKMModel implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName(value = "report")
	public String report;

	@SerializedName(value = "total")
	public String total;

	@SerializedName(value = "expenses")
	public ArrayList<Expenses> expensesArrayList = new ArrayList<Expenses>();
}
