/*
 * Pairs a task_no String with result, a list of lists of TranslationMain grouped by inner list;
 * both fields start null and the setters keep the caller's references.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class TranslationParent{

    private String task_no;
    private List<List<TranslationMain>> result;

    public List<List<TranslationMain>> getResult() {
        return result;
    }

    public void setResult(List<List<TranslationMain>> result) {
        this.result = result;
    }

    public String getTask_no() {
        return task_no;
    }

    public void setTask_no(String task_no) {
        this.task_no = task_no;
    }
}
