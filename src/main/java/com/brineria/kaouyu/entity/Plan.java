/*
 * Holds one plan record as ten String fields: id, uid, start, end and exam times, level, num,
 * reportid, status and target. Each setter assigns directly and each getter returns the stored
 * value, so an unset field reads as null.
 */
package com.brineria.kaouyu.entity;

/**
 * The class is package-private, so only code in com.brineria.kaouyu.entity can name it, even though
 * its accessors are public. start_time, end_time and exm_time are Strings, and their order is not
 * checked.
 */
class Plan {
    private String id;
    private String uid;
    private String end_time;
    private String exm_time;
    private String level;
    /**
     * num and target are Strings, so any number they hold has to be parsed by the caller. The
     * caller also has to handle null and text that is not a number.
     */
    private String num;
    /**
     * reportid is a bare String, and the class holds no report object, so the id is not checked
     * against any report.
     */
    private String reportid;
    private String start_time;
    private String status;
    private String target;

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setExm_time(String exm_time) {
        this.exm_time = exm_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getExm_time() {
        return exm_time;
    }

    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }

    public String getNum() {
        return num;
    }

    public String getReportid() {
        return reportid;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getStatus() {
        return status;
    }

    public String getTarget() {
        return target;
    }

    public String getUid() {
        return uid;
    }

}
