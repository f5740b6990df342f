/*
 * Bean for one answered item in a listening submission, holding the item id, the chosen option
 * (select), the test point and the answer as strings.
 */
package com.brineria.kaouyu.entity;

/**
 * 听力诊断提交的单题答案
 */
public class DiagnoseSubmitListenSon {
    /**
     * Values are stored as given, with no validation or conversion. Nothing here compares select
     * with answer.
     */
    private String item_id;
    private String select;
    private String test_point;
    private String answer;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public String getTest_point() {
        return test_point;
    }

    public void setTest_point(String test_point) {
        this.test_point = test_point;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
