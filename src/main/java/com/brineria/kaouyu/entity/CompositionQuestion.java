/*
 * Holds one question record as eighteen fields, with a default constructor, a getter and setter
 * for each field, and no logic beyond storing and returning values. Most fields are text, but
 * item_note and score_rule are typed Object, so any value fits and readers must check its type.
 * Each code field such as essay_kind has a matching name field such as essayKindName, and the
 * class keeps no link between the two.
 */
package com.brineria.kaouyu.entity;

public class CompositionQuestion {

	private String id;
	private String item_name;
	private String direction;
	/**
	 * essay_kind, essay_type and essay_structure are set apart from their name fields, so updating
	 * one without the other leaves the pair out of step.
	 */
	private String essay_kind;
	private String essay_type;
	private String essay_structure;
	private String image;
	/**
	 * Typed Object, so a String, a map or null is accepted alike. getItem_note hands back the same
	 * reference that was stored, with no copy.
	 */
	private Object item_note;
	private String source_name;
	private String source_time;
	private String source_no;
	private Object score_rule;
	private String fid;
	private String topic_id;
	private String status;
	/**
	 * The three name fields use camelCase while the rest use underscores, so their JavaBeans
	 * property names are essayKindName and similar rather than an underscored form.
	 */
	private String essayKindName;
	private String essayStructureName;
	private String essayTypeName;

	public void setId(String id) {
		this.id = id;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setEssay_kind(String essay_kind) {
		this.essay_kind = essay_kind;
	}

	public void setEssay_type(String essay_type) {
		this.essay_type = essay_type;
	}

	public void setEssay_structure(String essay_structure) {
		this.essay_structure = essay_structure;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setItem_note(Object item_note) {
		this.item_note = item_note;
	}

	public void setSource_name(String source_name) {
		this.source_name = source_name;
	}

	public void setSource_time(String source_time) {
		this.source_time = source_time;
	}

	public void setSource_no(String source_no) {
		this.source_no = source_no;
	}

	public void setScore_rule(Object score_rule) {
		this.score_rule = score_rule;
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

	public void setEssayKindName(String essayKindName) {
		this.essayKindName = essayKindName;
	}

	public void setEssayStructureName(String essayStructureName) {
		this.essayStructureName = essayStructureName;
	}

	public void setEssayTypeName(String essayTypeName) {
		this.essayTypeName = essayTypeName;
	}

	public String getId() {
		return id;
	}

	public String getItem_name() {
		return item_name;
	}

	public String getDirection() {
		return direction;
	}

	public String getEssay_kind() {
		return essay_kind;
	}

	public String getEssay_type() {
		return essay_type;
	}

	public String getEssay_structure() {
		return essay_structure;
	}

	public String getImage() {
		return image;
	}

	public Object getItem_note() {
		return item_note;
	}

	public String getSource_name() {
		return source_name;
	}

	public String getSource_time() {
		return source_time;
	}

	public String getSource_no() {
		return source_no;
	}

	public Object getScore_rule() {
		return score_rule;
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

	public String getEssayKindName() {
		return essayKindName;
	}

	public String getEssayStructureName() {
		return essayStructureName;
	}

	public String getEssayTypeName() {
		return essayTypeName;
	}
}
