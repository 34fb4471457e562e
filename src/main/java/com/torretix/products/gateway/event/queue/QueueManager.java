package com.torretix.products.gateway.event.queue;

import com.torretix.products.gateway.event.GatewayEvent;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the gateway's event queues in memory, each under its name and type.
 */
public class QueueManager {

	private static QueueManager instance = null;

	private Map queues = new LinkedHashMap();

	private QueueManager() {
	}

	/**
	 * Singleton pattern.
	 * 
	 */
	public static synchronized QueueManager getInstance() {
		if (instance == null) instance = new QueueManager();

		return instance;
	}

	/**
	 * Registers the queue under its name and type, in place of any registered there before.
	 * Nothing is persisted.
	 */
	public synchronized void createQueueInternal(EventQueue queue) {
		queues.put(key(queue.getName(), queue.getType()), queue);
	}

	/**
	 * Gives the event the state and adds it to the queue named by its triggered-by user, of its
	 * queue type. Nothing is persisted.
	 */
	public synchronized void queueEventInternal(GatewayEvent event, QueueState state) {
		event.setState(state);
		getQueue(event.getEventTriggeredByUser(), event.getQueueType()).addEvent(event);
	}

	/**
	 * Returns the queue registered under this name and type, or null.
	 */
	public synchronized EventQueue getQueue(String name, QueueType type) {
		return (EventQueue) queues.get(key(name, type));
	}

	private static List key(String name, QueueType type) {
		return Arrays.asList(new Object[] {name, type});
	}

	/**
	 * Lists each queue with its name, type and state, and under it its events.
	 */
	public synchronized String toString() {
		StringBuffer buffer = new StringBuffer("QueueManager");
		for (Iterator it = queues.values().iterator(); it.hasNext();) {
			EventQueue queue = (EventQueue) it.next();
			buffer.append("\n  Queue <" + queue.getName() + "> type<" + queue.getType().getName()
					+ "> state<" + queue.getState().getName() + ">");
			List events = queue.getEvents();
			for (int i = 0; i < events.size(); i++) {
				GatewayEvent event = (GatewayEvent) events.get(i);
				buffer.append("\n    Event <" + event.getName() + "> id<" + event.getId()
						+ "> state<" + event.getState().getName() + ">");
			}
		}
		return buffer.toString();
	}
}
