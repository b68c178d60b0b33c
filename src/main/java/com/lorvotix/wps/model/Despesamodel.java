/*
 * Holds an expense entry's Tipo, TipoID, Valor and detalhes as strings, with getters and setters
 * over fields that are already public.
 */
package com.lorvotix.wps.model;

public class Despesamodel {

	public String Tipo;
	public String TipoID;
	public String Valor;
	public String detalhes;

	public String getTipoID() {
		return TipoID;
	}

	public void setTipoID(String tipoID) {
		TipoID = tipoID;
	}

	public String getValor() {
		return Valor;
	}

	public void setValor(String valor) {
		Valor = valor;
	}

	public String getDetalhes() {
		return detalhes;
	}

	public String getTipo() {
		return Tipo;
	}

	public void setTipo(String tipo) {
		Tipo = tipo;
	}

	public void setDetalhes(String detalhes) {
		this.detalhes = detalhes;
	}
}
