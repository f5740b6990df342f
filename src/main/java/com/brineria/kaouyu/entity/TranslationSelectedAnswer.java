/*
 * Holds twelve values, eleven Strings and one Boolean, each behind a get/set pair that stores and
 * returns the value unchanged; no method relates one field to another.
 */
package com.brineria.kaouyu.entity;

/**
 * 已选中的答案实体类
 */

public class TranslationSelectedAnswer extends BaseEntity {

    private String item_id;      //选项答案的ID
    private String option_info;  //选中的内容
    private String option_id;   //选中的答案ID
    /**
     * if_selected and if_right are Strings, not booleans, so any text is accepted; callers compare
     * the text themselves, and null just means the field was never set.
     */
    private String if_selected;  //是否已经选中
    private String keys;
    private String if_right;     //是否为正确答案
    private String pointid;       //一级考点
    private String subpointid;    //二级考点
    private String parent_id;
    private String item_format;
    private String itemsubtype;
    /**
     * is_can_oper is a boxed Boolean that starts null; unboxing it in a test such as if
     * (a.getIs_can_oper()) throws NullPointerException until a value is set, while
     * Boolean.TRUE.equals(a.getIs_can_oper()) reads an unset value as false without throwing.
     */
    private Boolean is_can_oper;
    /**
     * The itemsubtype accessors come first, ahead of those for the fields declared before it, and
     * behave like the rest.
     */
    public String getItemsubtype() {
        return itemsubtype;
    }

    public void setItemsubtype(String itemsubtype) {
        this.itemsubtype = itemsubtype;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public String getOption_info() {
        return option_info;
    }

    public void setOption_info(String option_info) {
        this.option_info = option_info;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getIf_selected() {
        return if_selected;
    }

    public void setIf_selected(String if_selected) {
        this.if_selected = if_selected;
    }

    public String getIf_right() {
        return if_right;
    }

    public void setIf_right(String if_right) {
        this.if_right = if_right;
    }


    public String getPointid() {
        return pointid;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getItem_format() {
        return item_format;
    }

    public void setItem_format(String item_format) {
        this.item_format = item_format;
    }

    public String getSubpointid() {
        return subpointid;
    }

    public void setSubpointid(String subpointid) {
        this.subpointid = subpointid;
    }

    public Boolean getIs_can_oper() {
        return is_can_oper;
    }

    public void setIs_can_oper(Boolean is_can_oper) {
        this.is_can_oper = is_can_oper;
    }
}
