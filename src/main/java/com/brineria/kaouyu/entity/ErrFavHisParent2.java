/*
 * Same layout as ErrFavHisParent, but its son list holds HistoryType entries. count is an
 * independent int that defaults to 0 and is not kept in step with the list.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class ErrFavHisParent2 {
	private String item_type;
	private int count;
	private List<HistoryType> son;

	public String getItem_type() {
		return item_type;
	}

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<HistoryType> getSon() {
		return son;
	}

	public void setSon(List<HistoryType> son) {
		this.son = son;
	}

}
