/*
 * Named group of WriteSubmitAnswer entries. The list is null until set, and the setter keeps the
 * caller's reference rather than a copy.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

/**
 * 写作答题卡分组
 */
public class WriteSubmitAnswerCard {
    private String name;
    private List<WriteSubmitAnswer> writeSubmitAnswerList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<WriteSubmitAnswer> getWriteSubmitAnswerList() {
        return writeSubmitAnswerList;
    }

    public void setWriteSubmitAnswerList(List<WriteSubmitAnswer> writeSubmitAnswerList) {
        this.writeSubmitAnswerList = writeSubmitAnswerList;
    }
}
