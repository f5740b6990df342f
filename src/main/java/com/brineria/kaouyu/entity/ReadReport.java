/*
 * Carries one report row: identifiers, task number, level, accuracy, score, time, correct and
 * total counts for four skills, plus status, insert time, a name, an item count and a section
 * flag. Every one of its 21 fields is a String with a plain getter and setter, and none is
 * computed from another here. It does not implement Serializable, unlike the item classes beside
 * it.
 */
package com.brineria.kaouyu.entity;

public class ReadReport {

    private String id;
    private String uid;
    private String task_no;
    private String level;
    /**
     * accuracy and score are stored as text, so any arithmetic or comparison needs parsing first,
     * and an unset value is null rather than zero.
     */
    private String accuracy;
    private String score;
    private String tra_time;
    /**
     * Each skillN_correct pairs with a skillN_num, but nothing here relates the two values; a
     * ratio such as 3 of 5 giving 60 percent has to be worked out by the caller, including the
     * case where num is zero or null.
     */
    private String skill1_correct;
    private String skill1_num;
    private String skill2_correct;
    private String skill2_num;
    private String skill3_correct;
    private String skill3_num;
    private String skill4_correct;
    private String skill4_num;
    private String safe_area;
    private String status;
    private String inserttime;
    private String vocname;
    /**
     * item_num is text as well and is not tied to the sum of the skill counts.
     */
    private String item_num;
    /**
     * sectionFull is the only camelCase field; its accessors sit first in the class but behave the
     * same as the others.
     */
    private String sectionFull;

    public String getSectionFull() {
        return sectionFull;
    }

    public void setSectionFull(String sectionFull) {
        this.sectionFull = sectionFull;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTask_no(String task_no) {
        this.task_no = task_no;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setItem_num(String item_num) {
        this.item_num = item_num;
    }

    public void setTra_time(String tra_time) {
        this.tra_time = tra_time;
    }

    public void setSkill1_correct(String skill1_correct) {
        this.skill1_correct = skill1_correct;
    }

    public void setSkill1_num(String skill1_num) {
        this.skill1_num = skill1_num;
    }

    public void setSkill2_correct(String skill2_correct) {
        this.skill2_correct = skill2_correct;
    }

    public void setSkill2_num(String skill2_num) {
        this.skill2_num = skill2_num;
    }

    public void setSkill3_correct(String skill3_correct) {
        this.skill3_correct = skill3_correct;
    }

    public void setSkill3_num(String skill3_num) {
        this.skill3_num = skill3_num;
    }

    public void setSkill4_correct(String skill4_correct) {
        this.skill4_correct = skill4_correct;
    }

    public void setSkill4_num(String skill4_num) {
        this.skill4_num = skill4_num;
    }

    public void setSafe_area(String safe_area) {
        this.safe_area = safe_area;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setInserttime(String inserttime) {
        this.inserttime = inserttime;
    }

    public void setVocname(String vocname) {
        this.vocname = vocname;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getTask_no() {
        return task_no;
    }

    public String getLevel() {
        return level;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getScore() {
        return score;
    }

    public String getItem_num() {
        return item_num;
    }

    public String getTra_time() {
        return tra_time;
    }

    public String getSkill1_correct() {
        return skill1_correct;
    }

    public String getSkill1_num() {
        return skill1_num;
    }

    public String getSkill2_correct() {
        return skill2_correct;
    }

    public String getSkill2_num() {
        return skill2_num;
    }

    public String getSkill3_correct() {
        return skill3_correct;
    }

    public String getSkill3_num() {
        return skill3_num;
    }

    public String getSkill4_correct() {
        return skill4_correct;
    }

    public String getSkill4_num() {
        return skill4_num;
    }

    public String getSafe_area() {
        return safe_area;
    }

    public String getStatus() {
        return status;
    }

    public String getInserttime() {
        return inserttime;
    }

    public String getVocname() {
        return vocname;
    }
}
