package com.lge.ia.place.type;

/**
 * Something the server has learned about the user.
 */
public class Trait {
	private final String id;
	private final String name;
	private final String explanation;
	private final String description;

	public Trait(String id, String name, String explanation, String description) {
		this.id = id;
		this.name = name;
		this.explanation = explanation;
		this.description = description;
	}
}
