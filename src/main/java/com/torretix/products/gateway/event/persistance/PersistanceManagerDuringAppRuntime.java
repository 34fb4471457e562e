/*
 * Serves persistence requests after startup, since PersistanceManagerFactory returns this
 * singleton once appInitialized has been called. Each event method passes straight to the
 * inherited eventDao and each queue method to queueDao. Results are returned and SQLException
 * propagates. So unlike the startup manager, writes and existence checks reach storage.
 */
package com.torretix.products.gateway.event.persistance;

import com.torretix.products.gateway.event.GatewayEvent;
import com.torretix.products.gateway.event.queue.EventQueue;
import com.torretix.products.gateway.event.queue.QueueType;
import com.torretix.products.util.uuid.Uuid;

import java.sql.SQLException;
import java.util.List;

public class PersistanceManagerDuringAppRuntime extends PersistanceManager {

	private static PersistanceManagerDuringAppRuntime instance = null;

	private PersistanceManagerDuringAppRuntime() {
		
	}

	/**
	 * Singleton pattern.
	 * 
	 */
	public static synchronized PersistanceManagerDuringAppRuntime getInstance() {
		// Created on first call; the synchronized method keeps concurrent callers on one instance.
		if (instance == null) instance = new PersistanceManagerDuringAppRuntime();
		
		return instance;
	}
	
	/* Event related persistance methods */
	
	public boolean insertEvent(GatewayEvent event) throws SQLException {
		
		// The result is whatever eventDao reports; no checks, such as for a duplicate id, are made
		// here.
		return eventDao.insertEvent(event);
	}
	
	public boolean updateEvent(GatewayEvent event) throws SQLException {
		return eventDao.updateEvent(event);
	}
	
	public boolean updateEventState(GatewayEvent event) throws SQLException {
		return eventDao.updateEventState(event);
	}
	
	public boolean deleteEvent(Uuid id) throws SQLException {
		return eventDao.deleteEvent(id);
	}
	
	public boolean isEventExists(Uuid id) throws SQLException {
		// A real lookup, whereas the startup manager answers true for every id.
		return eventDao.isEventExists(id);
	}
	
	public GatewayEvent findEventById(Uuid id) throws SQLException {
		return eventDao.findEventById(id);
	}
	
	public List findEventsByQueueName(String queueName) throws SQLException {
		return eventDao.findEventsByQueueName(queueName);
	}
	
	public List findAllEvents() throws SQLException {
		return eventDao.findAllEvents();
	}
	
	/* Queue related persistance methods */
	
	public boolean insertQueue(EventQueue queue) throws SQLException {
		return queueDao.insertQueue(queue);
	}
	
	public boolean updateQueue(EventQueue queue) throws SQLException {
		return queueDao.updateQueue(queue);
	}
	
	public boolean deleteQueue(String name, QueueType qType) throws SQLException {
		// Queues are addressed by name plus QueueType here and in isQueueExists and
		// findQueueByName.
		return queueDao.deleteQueue(name, qType);
	}
	
	public boolean isQueueExists(String name, QueueType qType) throws SQLException {
		return queueDao.isQueueExists(name, qType);
	}
	
	public EventQueue findQueueByName(String name, QueueType qType) throws SQLException {
		return queueDao.findQueueByName(name, qType);
	}
	
	public List findAllQueues() throws SQLException {
		return queueDao.findAllQueues();
	}
	
	/**
	 * Rebuilding queues from storage is done by PersistanceManagerDuringAppInit; calling this on
	 * the runtime manager changes nothing.
	 */
	public void reloadPersistedEventsAndQueues() throws SQLException {
		// Do nothing
	}
	
}
