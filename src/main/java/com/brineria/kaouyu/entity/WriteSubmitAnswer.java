/*
 * Holds one submitted answer. It extends BaseEntity with item, parent, format and point
 * identifiers, all behind plain accessors; WriteSubmit carries a list of these.
 */
package com.brineria.kaouyu.entity;

/**
 * 学生提交的单个答案
 * 
 */
public class WriteSubmitAnswer extends BaseEntity {
	private String	item_id;
	/**
	 * right is a String, so correctness checks compare text rather than a boolean.
	 */
	private String	right;
	private String	answer;
	private String	parent_id;
	/**
	 * answer and itemanswer are separate fields; nothing here compares them or sets right from
	 * them.
	 */
	private String	itemanswer;
	/**
	 * passage_id is the only primitive field, so when it is unset it reads as 0 rather than null,
	 * and a real id of 0 cannot be told apart from an unset one.
	 */
	private int passage_id;
	private String	item_format;
	private String	item_subtype_name;
	private String	pointid;
	private String	subpointid;
	private String	itemsubtype;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getItemanswer() {
		return itemanswer;
	}

	public void setItemanswer(String itemanswer) {
		this.itemanswer = itemanswer;
	}

	public int getPassage_id() {
		return passage_id;
	}

	public void setPassage_id(int passage_id) {
		this.passage_id = passage_id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getItem_format() {
		return item_format;
	}

	public void setItem_format(String item_format) {
		this.item_format = item_format;
	}

	public String getItem_subtype_name() {
		return item_subtype_name;
	}

	public void setItem_subtype_name(String item_subtype_name) {
		this.item_subtype_name = item_subtype_name;
	}

	public String getPointid() {
		return pointid;
	}

	public void setPointid(String pointid) {
		this.pointid = pointid;
	}

	public String getSubpointid() {
		return subpointid;
	}

	public void setSubpointid(String subpointid) {
		this.subpointid = subpointid;
	}

	public String getItemsubtype() {
		return itemsubtype;
	}

	public void setItemsubtype(String itemsubtype) {
		this.itemsubtype = itemsubtype;
	}
}
