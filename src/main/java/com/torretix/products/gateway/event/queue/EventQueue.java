package com.torretix.products.gateway.event.queue;

import com.torretix.products.gateway.event.GatewayEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A named queue of gateway events; a new queue is READY.
 */
public class EventQueue {

	private String name;
	private QueueType type;
	private QueueState state = QueueState.READY;
	private List events = new ArrayList();

	public EventQueue(String name, QueueType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public QueueType getType() {
		return type;
	}

	public QueueState getState() {
		return state;
	}

	public void setState(QueueState state) {
		this.state = state;
	}

	/**
	 * The events queued into this queue, in the order they came.
	 */
	public List getEvents() {
		return events;
	}

	public void addEvent(GatewayEvent event) {
		events.add(event);
	}
}
