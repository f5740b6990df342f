/*
 * Holds five String values with setters first and getters after, each storing or returning its
 * value unchanged.
 */
package com.brineria.kaouyu.entity;

public class UserForecast {

    private String id;
    private String uid;
    /**
     * exam_time and vote_time are plain Strings, so no date format is checked and any comparison
     * between them is text-based unless the caller parses them.
     */
    private String exam_time;
    private String vote_time;
    private String fid;

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setExam_time(String exam_time) {
        this.exam_time = exam_time;
    }

    public void setVote_time(String vote_time) {
        this.vote_time = vote_time;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getExam_time() {
        return exam_time;
    }

    public String getVote_time() {
        return vote_time;
    }

    public String getFid() {
        return fid;
    }
}
