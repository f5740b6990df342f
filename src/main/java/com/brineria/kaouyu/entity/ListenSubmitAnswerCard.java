/*
 * Groups a named list of ListenSubmitAnswer entries under a parentid, keeping each value exactly
 * as set.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

/**
 * 听力
 */
public class ListenSubmitAnswerCard {
    private String name;
    private String parentid;
    /**
     * The field is named readSubmitAnswerList, but its accessors are getListenSubmitAnswerList and
     * setListenSubmitAnswerList. Bean-based mappers therefore see the property
     * listenSubmitAnswerList, while field-based ones see readSubmitAnswerList.
     */
    private List<ListenSubmitAnswer> readSubmitAnswerList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ListenSubmitAnswer> getListenSubmitAnswerList() {
        return readSubmitAnswerList;
    }

    public void setListenSubmitAnswerList(List<ListenSubmitAnswer> readSubmitAnswerList) {
        this.readSubmitAnswerList = readSubmitAnswerList;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }
}
