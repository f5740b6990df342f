/*
 * Carries one detail row of a listening report as eight string fields, each with a plain accessor
 * pair and no checks, so every field reads as null until its setter is called.
 */
package com.brineria.kaouyu.entity;

public class ListenReportDetail {
    private String id;
    private String did;
    private String ptid;
    private String tid;
    private String uid;
    /**
     * accuracy is a String here as in ListenReport, and nothing in this class parses it or ties it
     * to a report's value. Any text, empty or null, is accepted.
     */
    private String accuracy;
    private String ptname;
    private String tname;

    public void setId(String id) {
        this.id = id;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setPtid(String ptid) {
        this.ptid = ptid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setPtname(String ptname) {
        this.ptname = ptname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getId() {
        return id;
    }

    public String getDid() {
        return did;
    }

    public String getPtid() {
        return ptid;
    }

    public String getTid() {
        return tid;
    }

    public String getUid() {
        return uid;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getPtname() {
        return ptname;
    }

    public String getTname() {
        return tname;
    }
}
