/*
 * Serializable subject record with a name, a sort order and a description, each a plain field with
 * a getter and setter; sortOrder defaults to 0 and the strings to null.
 */
package com.zaltatro.fm.entry;

import java.io.Serializable;

public class SubjectInfo implements Serializable{
	private String name;
	private int sortOrder;
	private String description;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	

}
