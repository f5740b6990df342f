/*
 * Two-field String holder pairing dia_time with accuracy. Setters store values without checks,
 * getters return them unchanged, and both are null until set.
 */
package com.brineria.kaouyu.entity;

public class DLReportListItem {
	private String dia_time;
	private String accuracy;

	public void setDia_time(String dia_time) {
		this.dia_time = dia_time;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public String getDia_time() {
		return dia_time;
	}

	public String getAccuracy() {
		return accuracy;
	}

}
