/*
 * Holds a mock exam report: identifiers, level, overall accuracy, score, item count and total
 * time, a time and score string for each of the listening, reading, translation and writing
 * sections, insert time, safe_area and status strings, the list of MoKaoAnswer records, and the
 * Integer values average and win. The String fields stay null until set and are never parsed. No
 * value is computed from another: score is not summed from the section scores, item_num is not
 * taken from the size of record, and tra_time is not added up from the section times. Any
 * agreement between them depends on the caller.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class MokaoReport {

    private String id;
    private String uid;
    private String paperid;
    private String level;
    private String accuracy;
    private String score;
    private String item_num;
    private String tra_time;
    /**
     * Each of the four sections has its own _time and _score pair. No collection holds the
     * sections, so a further section needs its own fields and accessors.
     */
    private String listen_time;
    private String listen_score;
    private String reading_time;
    private String reading_score;
    private String translate_time;
    private String translate_score;
    private String writing_time;
    private String writing_score;
    private String inserttime;
    private String safe_area;
    private String status;
    /**
     * record is stored and returned by reference, so adding to the list obtained from getRecord
     * changes the report's own list. It is null until setRecord runs.
     */
    private List<MoKaoAnswer> record;
    /**
     * average and win are boxed Integers, so they stay null until set. Assigning getAverage() or
     * getWin() to an int before then throws NullPointerException during unboxing.
     */
    private Integer average;
    private Integer win;

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPaperid(String paperid) {
        this.paperid = paperid;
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

    public void setListen_time(String listen_time) {
        this.listen_time = listen_time;
    }

    public void setListen_score(String listen_score) {
        this.listen_score = listen_score;
    }

    public void setReading_time(String reading_time) {
        this.reading_time = reading_time;
    }

    public void setReading_score(String reading_score) {
        this.reading_score = reading_score;
    }

    public void setTranslate_time(String translate_time) {
        this.translate_time = translate_time;
    }

    public void setTranslate_score(String translate_score) {
        this.translate_score = translate_score;
    }

    public void setWriting_time(String writing_time) {
        this.writing_time = writing_time;
    }

    public void setWriting_score(String writing_score) {
        this.writing_score = writing_score;
    }

    public void setInserttime(String inserttime) {
        this.inserttime = inserttime;
    }

    public void setSafe_area(String safe_area) {
        this.safe_area = safe_area;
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

    public String getListen_time() {
        return listen_time;
    }

    public String getListen_score() {
        return listen_score;
    }

    public String getReading_time() {
        return reading_time;
    }

    public String getReading_score() {
        return reading_score;
    }

    public String getTranslate_time() {
        return translate_time;
    }

    public String getTranslate_score() {
        return translate_score;
    }

    public String getWriting_time() {
        return writing_time;
    }

    public String getWriting_score() {
        return writing_score;
    }

    public String getInserttime() {
        return inserttime;
    }

    public String getSafe_area() {
        return safe_area;
    }

    public String getStatus() {
        return status;
    }

    public List<MoKaoAnswer> getRecord() {
        return record;
    }

    public void setRecord(List<MoKaoAnswer> record) {
        this.record = record;
    }

    public Integer getAverage() {
        return average;
    }

    public void setAverage(Integer average) {
        this.average = average;
    }

    public Integer getWin() {
        return win;
    }

    public void setWin(Integer win) {
        this.win = win;
    }
}
