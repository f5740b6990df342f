/*
 * Groups an item_type with an int count and a son list of ErrorOrFavoriteType entries. count is
 * set separately and is not derived from the list size, so the two can disagree.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class ErrFavHisParent {
	private String item_type;
	/**
	 * Being a primitive int, count defaults to 0 and can never be null.
	 */
	private int count;
	private List<ErrorOrFavoriteType> son;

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

	public List<ErrorOrFavoriteType> getSon() {
		return son;
	}

	public void setSon(List<ErrorOrFavoriteType> son) {
		this.son = son;
	}

}
