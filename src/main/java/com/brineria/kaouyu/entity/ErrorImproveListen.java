/*
 * Listening item record extending BaseEntity with fifteen String fields. Each accessor only stores
 * or returns its field. Nothing ties parent_id, item_id and source_id together or checks
 * option_list against keys. ErrorImproveListen2 repeats this layout and adds eid, and
 * ImproveListen declares the same fifteen fields.
 */
package com.brineria.kaouyu.entity;

/**
 * Besides the fields declared here, instances also inherit whatever BaseEntity declares.
 */
public class ErrorImproveListen extends BaseEntity {
	// 易错改进听力
	private String parent_id;
	private String item_subtype; // 题型二级分类
	private String item_type; // 题型一级分类
	private String test_point; // 测试点
	private String test_point_name; // 测试点名称
	private String item_id;
	/**
	 * Every id here is a String, so ids compare as text. For example, "100" and "0100" count as
	 * different values.
	 */
	private String source_id;// 题目ID
	private String source_text;// 文本内容
	private String stem_text;
	private String item_format;
	private String stem_audio;// 音频
	/**
	 * option_list and keys are raw Strings, so splitting options or matching answers happens
	 * outside this class. An empty or null value is stored as given.
	 */
	private String option_list;
	private String keys;
	/**
	 * item_name is set independently of item_type and item_subtype. No check keeps the name
	 * consistent with the classification.
	 */
	private String item_name;
	private String feedback;// 解答

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getSource_id() {
		return source_id;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public String getStem_text() {
		return stem_text;
	}

	public void setStem_text(String stem_text) {
		this.stem_text = stem_text;
	}

	public String getItem_format() {
		return item_format;
	}

	public void setItem_format(String item_format) {
		this.item_format = item_format;
	}

	public String getStem_audio() {
		return stem_audio;
	}

	public void setStem_audio(String stem_audio) {
		this.stem_audio = stem_audio;
	}

	public String getTest_point() {
		return test_point;
	}

	public void setTest_point(String test_point) {
		this.test_point = test_point;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getOption_list() {
		return option_list;
	}

	public void setOption_list(String option_list) {
		this.option_list = option_list;
	}

	public String getItem_subtype() {
		return item_subtype;
	}

	public void setItem_subtype(String item_subtype) {
		this.item_subtype = item_subtype;
	}

	public String getItem_type() {
		return item_type;
	}

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getSource_text() {
		return source_text;
	}

	public void setSource_text(String source_text) {
		this.source_text = source_text;
	}

	public String getTest_point_name() {
		return test_point_name;
	}

	public void setTest_point_name(String test_point_name) {
		this.test_point_name = test_point_name;
	}

}
