/*
 * Describes one option of a question: item and option ids, option text, the key, whether it was
 * selected and whether it is right, point and subpoint ids, parent id, format, subtype, and a flag
 * for whether it can still be operated. It extends BaseEntity and adds only unchecked accessors.
 */
package com.brineria.kaouyu.entity;

public class ReadSelectedAnswer extends  BaseEntity{

    private String item_id;
    private String option_id;
    private String option_info;
    private String keys;
    /**
     * if_selected and if_right are strings, not booleans, so callers compare them as text; null
     * means never set.
     */
    private String if_selected;
    private String if_right;
    private String pointid;
    private String parent_id;
    private String item_format;
    private String subpointid;
    private String itemsubtype;
    /**
     * if_can_oper is a boxed Boolean with three states, null, true and false; it starts as null,
     * and unboxing getIf_can_oper() into a boolean while it is unset throws NullPointerException.
     */
    private Boolean if_can_oper;

    public Boolean getIf_can_oper() {
        return if_can_oper;
    }

    public void setIf_can_oper(Boolean if_can_oper) {
        this.if_can_oper = if_can_oper;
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

    public String getItemsubtype() {
        return itemsubtype;
    }

    public void setItemsubtype(String itemsubtype) {
        this.itemsubtype = itemsubtype;
    }

}
