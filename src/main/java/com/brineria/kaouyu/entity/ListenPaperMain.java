/*
 * Mirrors ListenMain field for field, except that son holds ListenPaperMainAnswer objects, whose
 * extra record field lets each child carry a MoKaoAnswer. The two classes share no supertype or
 * interface, so code that handles both must be written for each or must convert between them.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class ListenPaperMain {

    private String parentid;
    private String source_id;
    private String item_format;
    private String text;
    private String year_month;
    private String item_name;
    /**
     * Stored and returned by reference and null until set, so callers must check for null before
     * iterating.
     */
    private List<ListenPaperMainAnswer> son;


    /**
     * A plain String, as in ListenMain, so its value is compared as text.
     */
    private String isFav;


    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setItem_format(String item_format) {
        this.item_format = item_format;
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

    public String getItem_format() {
        return item_format;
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

    public List<ListenPaperMainAnswer> getSon() {
        return son;
    }

    public void setSon(List<ListenPaperMainAnswer> son) {
        this.son = son;
    }

    public String getIsFav() {
        return isFav;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }
}
