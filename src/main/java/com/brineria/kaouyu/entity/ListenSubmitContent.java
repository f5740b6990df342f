/*
 * Pairs a parentid with its son list of ListenSubmitAnswer entries, forming the elements of
 * ListenSubmit's result list; son is stored and returned by reference.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

/**
 * 听力
 */
public class ListenSubmitContent {

    private String parentid;
    private List<ListenSubmitAnswer> son;

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public List<ListenSubmitAnswer> getSon() {
        return son;
    }

    public void setSon(List<ListenSubmitAnswer> son) {
        this.son = son;
    }
}
