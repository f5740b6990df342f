/*
 * Groups the items that share one parent: the parent id, source id, shared text, year-month and
 * name, the child answers in son, a separate answerList string, a child count, and a favourite
 * flag. All fields are set and read through unchecked accessors and start as null.
 */
package com.brineria.kaouyu.entity;

import java.io.Serializable;
import java.util.List;

public class ReadPaperMain implements Serializable{
    private String parentid;
    private String source_id;
    private String text;
    private String year_month;
    private String item_name;
    private String item_format;
    /**
     * son holds ReadPaperMainAnswer objects, which are themselves Serializable; the list reference
     * is stored as given, not copied.
     */
    private List<ReadPaperMainAnswer> son;
    private String answerList;
    /**
     * son_num is independent text: nothing here keeps it equal to son.size(), so a caller that
     * changes son must update it as well.
     */
    private String son_num;
    private String isFav;

    public List<ReadPaperMainAnswer> getSon() {
        return son;
    }

    public void setSon(List<ReadPaperMainAnswer> son) {
        this.son = son;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setYear_month(String year_month) {
        this.year_month = year_month;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getParentid() {
        return parentid;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getText() {
        return text;
    }

    public String getYear_month() {
        return year_month;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_format() {
        return item_format;
    }

    public void setItem_format(String item_format) {
        this.item_format = item_format;
    }

    public String getAnswerList() {
        return answerList;
    }

    public void setAnswerList(String answerList) {
        this.answerList = answerList;
    }

    public String getSon_num() {
        return son_num;
    }

    public void setSon_num(String son_num) {
        this.son_num = son_num;
    }

    public String getIsFav() {
        return isFav;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }
}
