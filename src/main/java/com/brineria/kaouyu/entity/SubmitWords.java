/*
 * Holds one submitted word entry as three strings, option, band2 and wid, each read and written
 * through plain accessors with no checks.
 */
package com.brineria.kaouyu.entity;

public class SubmitWords {
    private String option;
    private String band2;
    private String wid;

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getWid() {
        return wid;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getBand2() {
        return band2;
    }

    public void setBand2(String band2) {
        this.band2 = band2;
    }
}
