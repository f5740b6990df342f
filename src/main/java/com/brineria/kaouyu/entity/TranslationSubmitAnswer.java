/*
 * Holds eleven values, ten Strings and one int, each behind a get/set pair that stores and returns
 * it unchanged; no method relates one field to another.
 */
package com.brineria.kaouyu.entity;

public class TranslationSubmitAnswer extends BaseEntity {

    private String item_id;
    // 翻译文本
    private String answer;
    // 答案
    private String right;
    private String itemanswer;
    /**
     * passage_id is a primitive int, so it starts at 0 rather than null, and an unset value cannot
     * be told apart from an explicit 0.
     */
    private int passage_id;
    private String parent_id;
    private String pointid;
    private String subpointid;
    /**
     * itemsubtype and item_subtype_name are two separate fields; setting one never changes the
     * other.
     */
    private String itemsubtype;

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

    public String getItem_subtype_name() {
        return item_subtype_name;
    }

    public void setItem_subtype_name(String item_subtype_name) {
        this.item_subtype_name = item_subtype_name;
    }

    /**
     * item_format and item_subtype_name are declared after the methods that use them, which Java
     * allows for fields; like the other Strings they start null.
     */
    private String item_format;

    private String item_subtype_name;


    public String getPointid() {
        return pointid;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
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
