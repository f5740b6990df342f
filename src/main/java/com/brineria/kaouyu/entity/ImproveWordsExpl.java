/*
 * Holds one explanation record of three strings (expl_cn, expl_en and wid) that are set and read
 * with no checks; ImproveWords keeps a list of these in its expl field.
 */
package com.brineria.kaouyu.entity;

public class ImproveWordsExpl extends BaseEntity {
    private String expl_cn;
    private String wid;
    private String expl_en;

    public void setExpl_cn(String expl_cn) {
        this.expl_cn = expl_cn;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public void setExpl_en(String expl_en) {
        this.expl_en = expl_en;
    }

    public String getExpl_cn() {
        return expl_cn;
    }

    public String getWid() {
        return wid;
    }

    public String getExpl_en() {
        return expl_en;
    }
}
