/*
 * Holds eleven String values for a Task, each with one setter and one getter that pass the
 * reference in or out unchanged; no method reads or changes more than one field, so values can be
 * set in any order.
 */
package com.brineria.kaouyu.entity;

/**
 * Package-private, so only code in com.brineria.kaouyu.entity can name this type. There is no
 * constructor or validation; every field starts as null and each setter accepts any value,
 * including null.
 */
class Task {
    /**
     * No field is parsed, so any numeric ordering of level or ranking, say, is left to the caller.
     * Task declares no equals or hashCode and extends only Object, so two Task objects holding the
     * same values still compare unequal.
     */
    private String accuracy;
    private String cur_flag;
    private String group_no;
    private String level;
    private String pid;
    private String ranking;
    private String safe_area;
    private String status;
    private String task_no;
    private String tid;
    private String uid;

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setCur_flag(String cur_flag) {
        this.cur_flag = cur_flag;
    }

    public void setGroup_no(String group_no) {
        this.group_no = group_no;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public void setSafe_area(String safe_area) {
        this.safe_area = safe_area;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTask_no(String task_no) {
        this.task_no = task_no;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * A getter returns exactly what its setter last stored, or null if that setter was never
     * called.
     */
    public String getAccuracy() {
        return accuracy;
    }

    public String getCur_flag() {
        return cur_flag;
    }

    public String getGroup_no() {
        return group_no;
    }

    public String getLevel() {
        return level;
    }

    public String getPid() {
        return pid;
    }

    public String getRanking() {
        return ranking;
    }

    public String getSafe_area() {
        return safe_area;
    }

    public String getStatus() {
        return status;
    }

    public String getTask_no() {
        return task_no;
    }

    public String getTid() {
        return tid;
    }

    public String getUid() {
        return uid;
    }
}
