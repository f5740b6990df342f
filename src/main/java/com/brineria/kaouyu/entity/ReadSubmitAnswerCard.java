/*
 * Groups submitted answers under a name and a parent id; the answer list reference is stored and
 * returned as given. The parentid field is declared below the other accessors, which makes no
 * difference to how it works.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class ReadSubmitAnswerCard {
    private String name;
    private List<ReadSubmitAnswer> readSubmitAnswerList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ReadSubmitAnswer> getReadSubmitAnswerList() {
        return readSubmitAnswerList;
    }

    public void setReadSubmitAnswerList(List<ReadSubmitAnswer> readSubmitAnswerList) {
        this.readSubmitAnswerList = readSubmitAnswerList;
    }

    private String parentid;

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }
}
