/*
 * Plain mutable record of ten String fields, each with one setter and one getter. Nothing is
 * computed, checked or converted. Every field starts as null and keeps whatever value was last
 * passed to its setter, null included.
 */
package com.brineria.kaouyu.entity;

public class ConpostionModelItem {
	private String id;
	private String forecast_name;
	private String level;
	private String topic_id;
	private String topic_name;
	private String unumber;
	/**
	 * rank is held as a String, so rank values sort as text and not as numbers. For example,
	 * "10".compareTo("9") is negative, which puts rank 10 before rank 9 unless the caller parses
	 * both first.
	 */
	private String rank;
	/**
	 * iswin is a String rather than a boolean, so callers must compare its text. No accepted
	 * values are defined or enforced here.
	 */
	private String iswin;
	private String exam_time;
	private String status;

	public void setId(String id) {
		this.id = id;
	}

	public void setForecast_name(String forecast_name) {
		this.forecast_name = forecast_name;
	}

	public void setLevel(String level) {
		this.level = level;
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

	public String getLevel() {
		return level;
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
