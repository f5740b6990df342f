/*
 * Carries one item record as a mutable bean. Every field is a String except two List<String>
 * fields, and each field has a plain getter and setter with no checks, defaults or conversion. A
 * field therefore stays null until its setter runs, and count- or score-like values must be parsed
 * by whoever reads them. WriteParent nests these records two levels deep, and the item_id,
 * parent_id and item_format names recur in WriteSelectedAnswer and WriteSubmitAnswer.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

/**
 * There is no equals or hashCode, so two records with the same item_id are still different objects
 * inside sets and maps.
 */
public class WriteMain {

	/**
	 * Identifiers such as item_id and parent_id are Strings, so they match only by exact text:
	 * "07" and "7" are different values.
	 */
	private String	item_id;
	private String	stem_text;
	private String	stem_audio;
	private String	stem_image;
	private String	stem_movie;
	private String	stem_word;
	private String	key_type;
	/**
	 * keys and key_num are set separately, and nothing here derives one from the other, so code
	 * that changes keys must also update key_num to keep them consistent.
	 */
	private String	keys;
	private String	key_num;
	private String	source_version;// 版本
	private String	item_type;
	private String	item_level;// 难度
	private String	test_point;// 分类
	private String	direction;
	private String	display_type;
	private String	origin_type;
	private String	year_month;// 来源：雅思真题-年-月
	private String	author;
	private String	status;
	private String	source_id;
	/**
	 * WriteSelectedAnswer and WriteSubmitAnswer name this field itemsubtype, without underscores,
	 * so copying a subtype between these classes must map the field by hand.
	 */
	private String	item_subtype;
	private String	item_subtype_name;
	private String	item_format;// 统一的类型区分，大类、中类等
	private String	copyright_state;// 来源：雅思真题-版权归属
	private String	feedback;
	private String	parent_id;// 父级ID
	/**
	 * The options are held as one String rather than a list, so their layout is whatever the
	 * producer wrote; option_num is never computed from this value.
	 */
	private String	option_list;// 选项列表
	private String	option_num;// 选项数量
	private String	source_topic;// 来源：雅思真题-考试主题
	private String	item_name;
	private String	from;
	private String	essay_kind;
	private String	essay_structure;
	/**
	 * create_time, modify_time and del_time are unparsed strings, so ordering or comparing them as
	 * times means parsing them in one agreed format first.
	 */
	private String	create_time;
	private String	modify_time;
	private String	del_time;
	/**
	 * score is text, so any sum or comparison needs parsing; a null value makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	private String	score;
	private String	wid;
	/**
	 * The accessors are named getIsFav and setIsFav, so JavaBeans-based tools see a property
	 * called isFav; renaming the field alone leaves that property name unchanged.
	 */
	private String	isFav;
	/**
	 * Both lists start out null, not empty. Nothing ties test_point_name and new_test_point_id to
	 * the same length or order.
	 */
	private List<String>			test_point_name;
	private List<String>			new_test_point_id;
	private 	String 	tra_answer;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getSource_id() {
		return source_id;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public String getItem_format() {
		return item_format;
	}

	public void setItem_format(String item_format) {
		this.item_format = item_format;
	}

	public String getStem_text() {
		return stem_text;
	}

	public void setStem_text(String stem_text) {
		this.stem_text = stem_text;
	}

	public String getStem_audio() {
		return stem_audio;
	}

	public void setStem_audio(String stem_audio) {
		this.stem_audio = stem_audio;
	}

	public String getStem_image() {
		return stem_image;
	}

	public void setStem_image(String stem_image) {
		this.stem_image = stem_image;
	}

	public String getStem_movie() {
		return stem_movie;
	}

	public void setStem_movie(String stem_movie) {
		this.stem_movie = stem_movie;
	}

	public String getStem_word() {
		return stem_word;
	}

	public void setStem_word(String stem_word) {
		this.stem_word = stem_word;
	}

	public String getOption_list() {
		return option_list;
	}

	public void setOption_list(String option_list) {
		this.option_list = option_list;
	}

	public String getOption_num() {
		return option_num;
	}

	public void setOption_num(String option_num) {
		this.option_num = option_num;
	}

	public String getKey_type() {
		return key_type;
	}

	public void setKey_type(String key_type) {
		this.key_type = key_type;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getKey_num() {
		return key_num;
	}

	public void setKey_num(String key_num) {
		this.key_num = key_num;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSource_version() {
		return source_version;
	}

	public void setSource_version(String source_version) {
		this.source_version = source_version;
	}

	public String getItem_type() {
		return item_type;
	}

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}

	public String getItem_level() {
		return item_level;
	}

	public void setItem_level(String item_level) {
		this.item_level = item_level;
	}

	public String getTest_point() {
		return test_point;
	}

	public void setTest_point(String test_point) {
		this.test_point = test_point;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getDisplay_type() {
		return display_type;
	}

	public void setDisplay_type(String display_type) {
		this.display_type = display_type;
	}

	public String getItem_subtype() {
		return item_subtype;
	}

	public void setItem_subtype(String item_subtype) {
		this.item_subtype = item_subtype;
	}

	public String getItem_subtype_name() {
		return item_subtype_name;
	}

	public void setItem_subtype_name(String item_subtype_name) {
		this.item_subtype_name = item_subtype_name;
	}

	public String getEssay_kind() {
		return essay_kind;
	}

	public void setEssay_kind(String essay_kind) {
		this.essay_kind = essay_kind;
	}

	public String getEssay_structure() {
		return essay_structure;
	}

	public void setEssay_structure(String essay_structure) {
		this.essay_structure = essay_structure;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getModify_time() {
		return modify_time;
	}

	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}

	public String getDel_time() {
		return del_time;
	}

	public void setDel_time(String del_time) {
		this.del_time = del_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSource_topic() {
		return source_topic;
	}

	public void setSource_topic(String source_topic) {
		this.source_topic = source_topic;
	}

	public String getCopyright_state() {
		return copyright_state;
	}

	public void setCopyright_state(String copyright_state) {
		this.copyright_state = copyright_state;
	}

	public String getOrigin_type() {
		return origin_type;
	}

	public void setOrigin_type(String origin_type) {
		this.origin_type = origin_type;
	}

	public String getYear_month() {
		return year_month;
	}

	public void setYear_month(String year_month) {
		this.year_month = year_month;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that adds to it changes this record.
	 */
	public List<String> getTest_point_name() {
		return test_point_name;
	}

	public void setTest_point_name(List<String> test_point_name) {
		this.test_point_name = test_point_name;
	}

	public List<String> getNew_test_point_id() {
		return new_test_point_id;
	}

	public void setNew_test_point_id(List<String> new_test_point_id) {
		this.new_test_point_id = new_test_point_id;
	}

	public String getTra_answer() {
		return tra_answer;
	}

	public void setTra_answer(String tra_answer) {
		this.tra_answer = tra_answer;
	}

	public String getIsFav() {
		return isFav;
	}

	public void setIsFav(String isFav) {
		this.isFav = isFav;
	}



}
