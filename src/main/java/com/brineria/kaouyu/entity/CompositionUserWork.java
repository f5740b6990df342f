/*
 * Stores one submitted work record as twelve fields, with a default constructor and a getter and
 * setter for each. The setters only assign, so fields may be filled in any order or left null.
 */
package com.brineria.kaouyu.entity;

public class CompositionUserWork {

	private String id;
	private String uid;
	private String fid;
	private String content;
	/**
	 * doc_path, corrected_doc_path, comment and teacher are typed Object, so callers must test and
	 * cast what they read back.
	 */
	private Object doc_path;
	private Object corrected_doc_path;
	private Object comment;
	/**
	 * score is text, so a value such as "85" must be parsed before any arithmetic, and nothing
	 * here rejects non-numeric input.
	 */
	private String score;
	/**
	 * submit_time and correct_time are plain strings, so nothing checks their format or that
	 * correct_time comes after submit_time.
	 */
	private String submit_time;
	private String correct_time;
	private Object teacher;
	private String status;

	public void setId(String id) {
		this.id = id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDoc_path(Object doc_path) {
		this.doc_path = doc_path;
	}

	public void setCorrected_doc_path(Object corrected_doc_path) {
		this.corrected_doc_path = corrected_doc_path;
	}

	public void setComment(Object comment) {
		this.comment = comment;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setSubmit_time(String submit_time) {
		this.submit_time = submit_time;
	}

	public void setCorrect_time(String correct_time) {
		this.correct_time = correct_time;
	}

	public void setTeacher(Object teacher) {
		this.teacher = teacher;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getFid() {
		return fid;
	}

	public String getContent() {
		return content;
	}

	public Object getDoc_path() {
		return doc_path;
	}

	public Object getCorrected_doc_path() {
		return corrected_doc_path;
	}

	public Object getComment() {
		return comment;
	}

	public String getScore() {
		return score;
	}

	public String getSubmit_time() {
		return submit_time;
	}

	public String getCorrect_time() {
		return correct_time;
	}

	public Object getTeacher() {
		return teacher;
	}

	public String getStatus() {
		return status;
	}
}
