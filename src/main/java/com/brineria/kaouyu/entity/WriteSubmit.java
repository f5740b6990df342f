/*
 * Bundles one submission: a task_no, a time_exp string and a list of WriteSubmitAnswer entries.
 * All are stored as given, with no checks, so the list may be null.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

/**
 * 学生提交
 * 
 */
public class WriteSubmit {

	private String					task_no;
	private String					time_exp;
	private List<WriteSubmitAnswer>	result;

	public String getTask_no() {
		return task_no;
	}

	public void setTask_no(String task_no) {
		this.task_no = task_no;
	}

	public String getTime_exp() {
		return time_exp;
	}

	public void setTime_exp(String time_exp) {
		this.time_exp = time_exp;
	}

	public List<WriteSubmitAnswer> getResult() {
		return result;
	}

	public void setResult(List<WriteSubmitAnswer> result) {
		this.result = result;
	}
}
