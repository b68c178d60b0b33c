package com.lorvotix.wps.model;

/**
 * One KM entry added while closing a ticket: the distance and its details, as typed.
 */
public class KMmodel {

	private String quantidade;
	private String detalhes;

	public String getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(String quantidade) {
		this.quantidade = quantidade;
	}

	public String getDetalhes() {
		return detalhes;
	}

	public void setDetalhes(String detalhes) {
		this.detalhes = detalhes;
	}
}
