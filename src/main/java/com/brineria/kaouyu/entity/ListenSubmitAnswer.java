/*
 * Records one submitted listening answer: item, parent and point identifiers, the right, answer
 * and itemanswer strings, a format and a subtype, plus members from BaseEntity. Every field is a
 * String that stays null until set, except passage_id. That field is an int defaulting to 0, so an
 * unset passage_id cannot be told apart from one set to 0.
 */
package com.brineria.kaouyu.entity;

/**
 * 听力
 */
public class ListenSubmitAnswer extends BaseEntity {

    private String item_id;
    /**
     * right, answer and itemanswer are independent strings. Nothing here compares answer with
     * itemanswer or derives right from them, so any agreement between them is left to the code
     * that sets them.
     */
    private String right;
    private String answer;
    private String itemanswer;
    private String pointid;
    private int passage_id;
    private String parent_id;
    private String item_format;

    /**
     * subpointid and itemsubtype are declared apart from the other fields and have their accessors
     * first, but they behave like every other String field here.
     */
    private String subpointid;
    private String itemsubtype;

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
