/*
 * Holds task_no, time_exp and a result list of TranslationSubmitAnswer objects, each behind a
 * plain get/set pair.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

/**
 * 翻译提交的结果实体类
 */

public class TranslationSubmit {

    private String task_no;
    private String time_exp;

    public String getTask_no() {
        return task_no;
    }

    public void setTask_no(String task_no) {
        this.task_no = task_no;
    }

    public String getTime_exp() {
        return time_exp;
    }

    public void setTime_exp(String time_exp) {
        this.time_exp = time_exp;
    }

    /**
     * result is declared after the other accessors, which Java allows; it starts null and its
     * setter keeps the caller's list, not a copy.
     */
    private List<TranslationSubmitAnswer> result;

    public List<TranslationSubmitAnswer> getResult() {
        return result;
    }

    public void setResult(List<TranslationSubmitAnswer> result) {
        this.result = result;
    }

}
