/*
 * Holds nine text values for one entry, with a default constructor and a plain getter and setter
 * per field. No value is checked, so null or empty strings pass through unchanged.
 */
package com.brineria.kaouyu.entity;

public class CompositionModel {

	private String id;
	private String level;
	private String item_id;
	private String example;
	private String fid;
	private String topic_id;
	private String status;
	private String core_sentences;//核心句子
	private String core_words;//核心词汇

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public void setExample(String example) {
		this.example = example;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getLevel() {
		return level;
	}

	public String getItem_id() {
		return item_id;
	}

	public String getExample() {
		return example;
	}

	public String getFid() {
		return fid;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The core_sentences and core_words accessors sit after the others but work the same way. Each
	 * returns exactly what its setter last stored, or null before any set.
	 */
	public String getCore_sentences() {
		return core_sentences;
	}

	public void setCore_sentences(String core_sentences) {
		this.core_sentences = core_sentences;
	}

	public String getCore_words() {
		return core_words;
	}

	public void setCore_words(String core_words) {
		this.core_words = core_words;
	}
}
