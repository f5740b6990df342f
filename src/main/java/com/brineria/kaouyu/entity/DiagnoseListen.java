/*
 * Parent record for a group of listening items. It carries its own source_id, parentid and
 * stem_audio plus a son list of DiagnoseListenSon children.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class DiagnoseListen {
	private String source_id;
	private String parentid;
	private String stem_audio;

	/**
	 * The list reference is stored and returned as passed, so later changes a caller makes to that
	 * list show through getSon. It is null until setSon is called.
	 */
	private List<DiagnoseListenSon> son ;

	public String getSource_id() {
		return source_id;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public void setSon(List<DiagnoseListenSon> son) {
		this.son = son;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public List<DiagnoseListenSon> getSon() {
		return son;
	}

	public String getParentid() {
		return parentid;
	}

	public String getStem_audio() {
		return stem_audio;
	}

	public void setStem_audio(String stem_audio) {
		this.stem_audio = stem_audio;
	}

}
