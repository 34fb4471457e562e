/*
 * Carries one event through the gateway: an id fixed at construction, a name, the user whose queue
 * holds it, its state and queue type, and two string maps, one of parameters and one of remote
 * responses keyed by remote name. QueueManager.queueEventInternal sets the state and files the
 * event under its triggered-by user and queue type. Each map can be turned into text and back in
 * java.util.Properties format, so it can be stored as a single string.
 */
package com.torretix.products.gateway.event;

import com.torretix.products.gateway.event.queue.QueueState;
import com.torretix.products.gateway.event.queue.QueueType;
import com.torretix.products.util.uuid.Uuid;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

/**
 * An event that passes through the gateway's queues, with its named parameters and the responses
 * of remote parties, keyed by their names.
 */
public class GatewayEvent {

	/**
	 * There is no setter for the id, so an event keeps the id it was built with.
	 */
	private Uuid id;
	private String name;
	private String eventTriggeredByUser;
	private QueueState state;
	private QueueType queueType;
	/**
	 * Parameters and remote responses live in separate maps and are written to separate strings; a
	 * null name or value passed to either setter makes Properties throw NullPointerException.
	 */
	private Properties parameters = new Properties();
	private Properties remoteResponses = new Properties();

	public GatewayEvent(Uuid id) {
		this.id = id;
	}

	public Uuid getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The user that triggered the event; its queue has this name.
	 */
	public String getEventTriggeredByUser() {
		return eventTriggeredByUser;
	}

	public void setEventTriggeredByUser(String eventTriggeredByUser) {
		this.eventTriggeredByUser = eventTriggeredByUser;
	}

	public QueueState getState() {
		return state;
	}

	public void setState(QueueState state) {
		this.state = state;
	}

	public QueueType getQueueType() {
		return queueType;
	}

	public void setQueueType(QueueType queueType) {
		this.queueType = queueType;
	}

	public String getParameter(String name) {
		return parameters.getProperty(name);
	}

	public void setParameter(String name, String value) {
		parameters.setProperty(name, value);
	}

	public String getRemoteResponse(String remoteName) {
		return remoteResponses.getProperty(remoteName);
	}

	public void setRemoteResponse(String remoteName, String response) {
		remoteResponses.setProperty(remoteName, response);
	}

	/**
	 * The parameters as one string, which readEventParametersFromString reads back.
	 */
	public String writeEventParametersToString() {
		return write(parameters);
	}

	public void readEventParametersFromString(String eventString) {
		read(parameters, eventString);
	}

	/**
	 * The remote responses as one string, which readRemoteResponsesFromString reads back.
	 */
	public String writeRemoteResponsesToString() {
		return write(remoteResponses);
	}

	public void readRemoteResponsesFromString(String responses) {
		read(remoteResponses, responses);
	}

	/**
	 * Properties.store escapes characters such as =, :, #, newlines and backslashes in keys and
	 * values, so they read back unchanged; for example key bank:one with value OK is written as
	 * bank\:one=OK. The text also starts with a date comment line, which load skips.
	 */
	private static String write(Properties properties) {
		StringWriter writer = new StringWriter();
		try {
			properties.store(writer, null);
		}
		catch (IOException e) {
			// The checked IOException is rethrown unchecked, so callers of the write and read
			// methods need not declare it.
			throw new IllegalStateException(e.toString());
		}
		return writer.toString();
	}

	private static void read(Properties properties, String text) {
		// Clearing first makes a read replace the map, not merge into it: a key absent from the
		// text does not survive from before.
		properties.clear();
		try {
			properties.load(new StringReader(text));
		}
		catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
