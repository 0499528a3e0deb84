/*
 * Holds a place category's id, display name, parent id and plural name as plain mutable strings,
 * each stored by its setter without checks.
 */
package com.lge.ia.place.type;

/**
 * A kind of place, as the server names it.
 */
public class Category {
	private String id;
	private String name;
	private String parentId;
	private String pluralName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Returns null until setPluralName is called, since nothing falls back to name.
	 */
	public String getPluralName() {
		return pluralName;
	}

	public void setPluralName(String pluralName) {
		this.pluralName = pluralName;
	}
}
