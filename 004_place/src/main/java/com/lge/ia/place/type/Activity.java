package com.lge.ia.place.type;

/**
 * Something the user did over a span of time: a Stay or a Travel.
 */
public abstract class Activity {
	private String id;
	private String name;
	private String description;
	private long startTime;
	private long endTime;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
