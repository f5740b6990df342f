/*
 * Pairs a parent id with the list of ReadSubmitAnswer items submitted under it; ReadSubmit holds a
 * list of these.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class ReadSubmitContent {

    private String parentid;
    private List<ReadSubmitAnswer> son;

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public List<ReadSubmitAnswer> getSon() {
        return son;
    }

    public void setSon(List<ReadSubmitAnswer> son) {
        this.son = son;
    }

}
