/*
 * Pairs a task_no with a list of lists of WriteMain records; either level may be null until set.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

/**
 * 写作题目父类
 * 
 */
public class WriteParent {
	private List<List<WriteMain>>	result;
	private String					task_no;

	public List<List<WriteMain>> getResult() {
		return result;
	}

	public void setResult(List<List<WriteMain>> result) {
		this.result = result;
	}

	public String getTask_no() {
		return task_no;
	}

	public void setTask_no(String task_no) {
		this.task_no = task_no;
	}

}
