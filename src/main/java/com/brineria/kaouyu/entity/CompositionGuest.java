/*
 * Holds one record of nine text values, from id and topic_id to rank, iswin, exam_time and status,
 * as a mutable bean with a default constructor and one getter and setter per field. The setters
 * only assign, so calls may come in any order, and any field left unset reads back as null.
 */
package com.brineria.kaouyu.entity;

public class CompositionGuest {

	private String id;
	private String forecast_name;
	private String topic_id;
	private String topic_name;
	private String unumber;
	/**
	 * rank is kept as text, so comparing two ranks compares strings unless a caller parses them
	 * first.
	 */
	private String rank;
	private String iswin;
	private String exam_time;
	private String status;

	public void setId(String id) {
		this.id = id;
	}

	public void setForecast_name(String forecast_name) {
		this.forecast_name = forecast_name;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public void setTopic_name(String topic_name) {
		this.topic_name = topic_name;
	}

	public void setUnumber(String unumber) {
		this.unumber = unumber;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setIswin(String iswin) {
		this.iswin = iswin;
	}

	public void setExam_time(String exam_time) {
		this.exam_time = exam_time;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getForecast_name() {
		return forecast_name;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public String getTopic_name() {
		return topic_name;
	}

	public String getUnumber() {
		return unumber;
	}

	public String getRank() {
		return rank;
	}

	public String getIswin() {
		return iswin;
	}

	public String getExam_time() {
		return exam_time;
	}

	public String getStatus() {
		return status;
	}
}
