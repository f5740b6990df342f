/*
 * Pairs a parentid with a son list of DiagnoseSubmitListenSon entries. The list is held by
 * reference and is null until setSon is called.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class DiagnoseSubmitListen {
	private String parentid;
	private List<DiagnoseSubmitListenSon> son ;
	public void setSon(List<DiagnoseSubmitListenSon> son) {
		this.son = son;
	}
	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
	public List<DiagnoseSubmitListenSon> getSon() {
		return son;
	}
	public String getParentid() {
		return parentid;
	}

}
