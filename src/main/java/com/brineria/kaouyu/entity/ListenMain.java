/*
 * Pairs a set of header strings with a list of ListenMainAnswer objects kept in son. Unlike the
 * answer beans in this package, it does not extend BaseEntity. ListenParent collects these objects
 * in nested lists.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class ListenMain {

    private String parentid;
    private String source_id;
    private String item_format;
    private String text;
    private String year_month;
    private String item_name;
    /**
     * Stored and returned by reference and null until setSon is called, so check for null before
     * iterating.
     */
    private List<ListenMainAnswer> son;
    /**
     * A String rather than a boolean, so callers must compare its text; the getter name getIsFav
     * gives bean tools a property called isFav.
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

    public List<ListenMainAnswer> getSon() {
        return son;
    }

    public void setSon(List<ListenMainAnswer> son) {
        this.son = son;
    }

    public String getIsFav() {
        return isFav;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }
}
