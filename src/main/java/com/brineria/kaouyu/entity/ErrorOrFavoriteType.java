/*
 * Three-String holder of topskill, skillName and c, used as the son entries of ErrFavHisParent.
 * Values are stored without checks and default to null.
 */
package com.brineria.kaouyu.entity;

public class ErrorOrFavoriteType {
	private String topskill;
	private String skillName;
	private String c;
	
	public void setTopskill(String topskill) {
		this.topskill = topskill;
	}

	public void setSkillName(String skillName) {
		this.skillName = skillName;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getTopskill() {
		return topskill;
	}
	
	public String getSkillName() {
		return skillName;
	}
	public String getC() {
		return c;
	}

}
