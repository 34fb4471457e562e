package com.torretix.products.gateway.event.queue;

/**
 * The type of a queue; a queue is known by its name and type together.
 */
public enum QueueType {

	NORMAL,
	PRIORITY;

	public String getName() {
		return name();
	}

	public static QueueType fromName(String name) {
		return valueOf(name);
	}
}
