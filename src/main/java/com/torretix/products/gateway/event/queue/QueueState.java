package com.torretix.products.gateway.event.queue;

/**
 * The state of a queue and of the events in it, stored by its name.
 */
public enum QueueState {

	READY(0),
	/**
	 * Being worked on; a queue stored in this state is set back to READY at start-up.
	 */
	PROCESSING(1);

	private int code;

	private QueueState(int code) {
		this.code = code;
	}

	public String getName() {
		return name();
	}

	public int getInt() {
		return code;
	}

	public static QueueState fromName(String name) {
		return valueOf(name);
	}
}
