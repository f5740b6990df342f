/*
 * Pairs an item_type string with a list of MokaoAnswerParent objects. The list is kept by
 * reference and is null until set, and nothing checks that its entries share that item_type.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

/**
 * 摸考答案详情
 */

public class MokaoAnswerParents {
    private String item_type;
    private List<MokaoAnswerParent> mokaoAnswerParentList;

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public List<MokaoAnswerParent> getMokaoAnswerParentList() {
        return mokaoAnswerParentList;
    }

    public void setMokaoAnswerParentList(List<MokaoAnswerParent> mokaoAnswerParentList) {
        this.mokaoAnswerParentList = mokaoAnswerParentList;
    }
}
