/*
 * Holds one reading passage: its parentid, source_id, text, year_month, item name and format, a
 * string answerList, its ReadMainAnswer children in son, a separate son_num string and an isFav
 * string. The accessors store and return values unchanged, and every field is null until set.
 */
package com.brineria.kaouyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 阅读主对象
 */
public class ReadMain implements Serializable {
    private String parentid;
    private String source_id;
    private String text; //题目文本
    private String year_month;
    private String item_name;
    private String item_format;

    /**
     * answerList is a single String, not a list, and son_num is not derived from son.size().
     * Updating son therefore leaves both of them as they were.
     */
    private String answerList;
    /**
     * The class is Serializable, so Java serialization also writes this list, and it throws
     * NotSerializableException if the list or any element is not serializable. No serialVersionUID
     * is declared, so the JVM derives one from the class shape, and field changes make older
     * streams fail to deserialize.
     */
    private List<ReadMainAnswer> son;
    private String son_num;
    private String isFav;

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

    public void setSon(List<ReadMainAnswer> son) {
        this.son = son;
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

    public List<ReadMainAnswer> getSon() {
        return son;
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
