/*
 * Wraps a task number and a two-level list of ReadMain objects, the outer list grouping inner
 * lists; both fields start as null.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class ReadParent {

    private List<List<ReadMain>> result;

    private String task_no;

    public List<List<ReadMain>> getResult() {
        return result;
    }

    public void setResult(List<List<ReadMain>> result) {
        this.result = result;
    }

    public String getTask_no() {
        return task_no;
    }

    public void setTask_no(String task_no) {
        this.task_no = task_no;
    }

}
