/*
 * Wraps ListenMain objects in a list of lists together with a task_no string. Nothing here
 * requires the outer list or any inner list to be non-null or non-empty.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class ListenParent {

    private List<List<ListenMain>> result;
    private String task_no;

    public List<List<ListenMain>> getResult() {
        return result;
    }

    public void setResult(List<List<ListenMain>> result) {
        this.result = result;
    }

    public String getTask_no() {
        return task_no;
    }

    public void setTask_no(String task_no) {
        this.task_no = task_no;
    }
}
