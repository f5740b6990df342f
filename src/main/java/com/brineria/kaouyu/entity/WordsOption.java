/*
 * Bean extending BaseEntity that holds wid, a string separate from the inherited int id, and the
 * explain text.
 */
package com.brineria.kaouyu.entity;

/**
 * 单词释义选项
 */
public class WordsOption extends BaseEntity {
    private String wid;
    private String explain;

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }
}
