/*
 * Holds one answered item of a mock paper. It stores user and paper identifiers, the item's id,
 * order, type and subtype, the item_answer and tra_answer strings, answer_isright, topskill and
 * skill labels, insert time and status. Every field is a String that stays null until its setter
 * runs, and the accessors store and return values without checks. MokaoReport keeps a list of
 * these as its record.
 */
package com.brineria.kaouyu.entity;

import java.io.Serializable;

/**
 * The class implements Serializable without declaring serialVersionUID, so the JVM computes one
 * from the class shape. Adding, removing or retyping a field changes that value, and streams
 * written before the change then fail to deserialize with InvalidClassException.
 */
public class MoKaoAnswer implements Serializable {

    private String id;
    private String uid;
    private String paperid;
    private String item_id;
    /**
     * item_order is a String, so sorting on it compares text: "10" sorts before "9" unless callers
     * parse it first.
     */
    private String item_order;
    private String item_type;
    private String item_subtype;
    private String item_answer;
    private String tra_answer;
    /**
     * answer_isright is a String, not a boolean, and is never derived from item_answer and
     * tra_answer here. Whatever the caller sets is kept.
     */
    private String answer_isright;
    private String topskill;
    private String skill;
    private String insert_time;
    private String status;

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPaperid(String paperid) {
        this.paperid = paperid;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setItem_order(String item_order) {
        this.item_order = item_order;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public void setItem_subtype(String item_subtype) {
        this.item_subtype = item_subtype;
    }

    public void setItem_answer(String item_answer) {
        this.item_answer = item_answer;
    }

    public void setTra_answer(String tra_answer) {
        this.tra_answer = tra_answer;
    }

    public void setAnswer_isright(String answer_isright) {
        this.answer_isright = answer_isright;
    }

    public void setTopskill(String topskill) {
        this.topskill = topskill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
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

    public String getPaperid() {
        return paperid;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getItem_order() {
        return item_order;
    }

    public String getItem_type() {
        return item_type;
    }

    public String getItem_subtype() {
        return item_subtype;
    }

    public String getItem_answer() {
        return item_answer;
    }

    public String getTra_answer() {
        return tra_answer;
    }

    public String getAnswer_isright() {
        return answer_isright;
    }

    public String getTopskill() {
        return topskill;
    }

    public String getSkill() {
        return skill;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public String getStatus() {
        return status;
    }
}
