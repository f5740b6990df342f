/*
 * Records one submitted answer: item id, subtype, the answer given, the item's answer, a right
 * flag as text, point and subpoint ids, format, parent id and a numeric passage id. It extends
 * BaseEntity and adds only plain accessors.
 */
package com.brineria.kaouyu.entity;

public class ReadSubmitAnswer extends BaseEntity{

    private String item_id;
    private String itemsubtype;
    private String answer;
    private String itemanswer;
    /**
     * right is a String, not a boolean, so it is compared as text and reads null when unset.
     */
    private String right;
    private String pointid;
    private String subpointid;
    private String item_format;
    private String parent_id;
    /**
     * passage_id is a primitive int, so an instance that never had it set reports 0 and cannot be
     * told apart from a real passage id of 0.
     */
    private int passage_id;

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

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getItemanswer() {
        return itemanswer;
    }

    public void setItemanswer(String itemanswer) {
        this.itemanswer = itemanswer;
    }

    public String getPointid() {
        return pointid;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }

    public int getPassage_id() {
        return passage_id;
    }

    public void setPassage_id(int passage_id) {
        this.passage_id = passage_id;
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
}
