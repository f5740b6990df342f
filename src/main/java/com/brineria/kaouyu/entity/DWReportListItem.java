/*
 * Same shape as DLReportListItem but pairs dia_time with vocabulary. Both are unchecked Strings
 * that stay null until their setters run.
 */
package com.brineria.kaouyu.entity;

public class DWReportListItem {
	private String dia_time;
	private String vocabulary;

	public void setVocabulary(String vocabulary) {
		this.vocabulary = vocabulary;
	}

	public void setDia_time(String dia_time) {
		this.dia_time = dia_time;
	}

	public String getVocabulary() {
		return vocabulary;
	}

	public String getDia_time() {
		return dia_time;
	}

}
