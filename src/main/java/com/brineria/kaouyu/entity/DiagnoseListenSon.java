/*
 * One child item held in a DiagnoseListen son list. Ten String fields cover identifiers, stem text
 * and audio, format, test point, and option and key text. Accessors store and return values
 * without checks.
 */
package com.brineria.kaouyu.entity;

public class DiagnoseListenSon {
	private String source_id;
	private String item_id;
	private String stem_text;
	private String item_format;
	private String test_point;
	private String test_point_name;
	private String stem_audio;
	
	/**
	 * option_list and keys are single Strings. Any set of options or multiple keys stays in
	 * whatever text form the caller supplies, because nothing here splits or parses them.
	 */
	private String option_list;
	private String keys;
	/**
	 * parent_id is a separate field from the parentid on DiagnoseListen. Nothing here links a
	 * child to its parent, so keeping the two values equal is up to whoever fills both objects.
	 */
	private String parent_id ;

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getOption_list() {
		return option_list;
	}

	public void setOption_list(String option_list) {
		this.option_list = option_list;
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

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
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

	public String getTest_point() {
		return test_point;
	}

	public void setTest_point(String test_point) {
		this.test_point = test_point;
	}

	public String getTest_point_name() {
		return test_point_name;
	}

	public void setTest_point_name(String test_point_name) {
		this.test_point_name = test_point_name;
	}

	public String getStem_audio() {
		return stem_audio;
	}

	public void setStem_audio(String stem_audio) {
		this.stem_audio = stem_audio;
	}

}
