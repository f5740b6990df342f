/*
 * Bean of three strings named dt, st and c, with getters and setters only. Nothing here parses or
 * validates them.
 */
package com.brineria.kaouyu.entity;

/**
 * 练习历史条目
 */
public class HistoryType {
    private String dt;
    private String st;
    private String c;

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }
}
