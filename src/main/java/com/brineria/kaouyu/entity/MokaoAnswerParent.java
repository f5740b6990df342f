/*
 * Groups answers under one item type and subtype. The two strings label the group, and
 * moKaoAnswerList holds the MoKaoAnswer entries. The setter stores the caller's list itself, so
 * later changes to that list show through the getter.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

/**
 * 模考答案按题型分组
 */
public class MokaoAnswerParent {
    private String item_type;
    private String item_subtype;
    private List<MoKaoAnswer> moKaoAnswerList;

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getItem_subtype() {
        return item_subtype;
    }

    public void setItem_subtype(String item_subtype) {
        this.item_subtype = item_subtype;
    }

    public List<MoKaoAnswer> getMoKaoAnswerList() {
        return moKaoAnswerList;
    }

    public void setMoKaoAnswerList(List<MoKaoAnswer> moKaoAnswerList) {
        this.moKaoAnswerList = moKaoAnswerList;
    }
}
