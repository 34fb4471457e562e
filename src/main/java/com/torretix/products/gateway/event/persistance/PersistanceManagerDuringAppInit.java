/*
 * Serves persistence requests while the gateway is still starting, since PersistanceManagerFactory
 * hands out this singleton until appInitialized has been called. Event and queue reads, and queue
 * updates, go to the inherited eventDao and queueDao. The other writes and existence checks answer
 * true without calling them. reloadPersistedEventsAndQueues rebuilds the QueueManager from the
 * stored queues and their events, then logs its state.
 */
package com.torretix.products.gateway.event.persistance;

import com.torretix.products.gateway.event.GatewayEvent;
import com.torretix.products.gateway.event.queue.EventQueue;
import com.torretix.products.gateway.event.queue.QueueManager;
import com.torretix.products.gateway.event.queue.QueueState;
import com.torretix.products.gateway.event.queue.QueueType;
import com.torretix.products.gateway.util.LoggerUtil;
import com.torretix.products.util.uuid.Uuid;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class PersistanceManagerDuringAppInit extends PersistanceManager {
	
	private static Logger startupLogger = LoggerUtil.getStartupLogger(PersistanceManagerDuringAppInit.class);
	
	private static PersistanceManagerDuringAppInit instance = null;

	private PersistanceManagerDuringAppInit() {
		
	}
	
	/**
	 * Singleton pattern.
	 * 
	 */
	public static synchronized PersistanceManagerDuringAppInit getInstance() {
		// Created on first call; the synchronized method keeps concurrent first callers on one
		// instance.
		if (instance == null) instance = new PersistanceManagerDuringAppInit();
		
		return instance;
	}
	
	/* Event related persistance methods */
	
	public boolean insertEvent(GatewayEvent event) throws SQLException {
		
		// Returns true without passing the event to eventDao, so nothing is stored here.
		return true;
	}
	
	public boolean updateEvent(GatewayEvent event) throws SQLException {
		return true;
	}
	
	public boolean updateEventState(GatewayEvent event) throws SQLException {
		return true;
	}
	
	public boolean deleteEvent(Uuid id) throws SQLException {
		return true;
	}
	
	public boolean isEventExists(Uuid id) throws SQLException {
		// Reports true for any id, null included, without a lookup.
		return true;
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
		return true;
	}
	
	public boolean updateQueue(EventQueue queue) throws SQLException {
		// Unlike the other queue writes this one reaches queueDao, which the reload step needs to
		// save a queue's READY state.
		return queueDao.updateQueue(queue);
	}
	
	public boolean deleteQueue(String name, QueueType qType) throws SQLException {
		return true;
	}
	
	public boolean isQueueExists(String name, QueueType qType) throws SQLException {
		return true;
	}
	
	public EventQueue findQueueByName(String name, QueueType qType) throws SQLException {
		return queueDao.findQueueByName(name, qType);
	}
	
	public List findAllQueues() throws SQLException {
		return queueDao.findAllQueues();
	}
	
	/**
	 * Reloads the persisted queues and their events into the <code>QueueManager</code>.
	 * 
	 */
	public void reloadPersistedEventsAndQueues() throws SQLException {
		// Loading runs first, so the log line below shows the rebuilt QueueManager.
		getAllQsAndEventsAndAddToQManager();
		
		QueueManager qManager = QueueManager.getInstance();
		startupLogger.info(qManager.toString());
	}

	/**
	 * Creates every persisted queue in the <code>QueueManager</code> and queues its persisted events.
	 * 
	 * @throws SQLException
	 */
	private void getAllQsAndEventsAndAddToQManager() throws SQLException {
		EventQueue aQueue = null; 
		
		GatewayEvent aEvent = null;
		
		List qList = null;
		
		List eventList = null;
		
		qList = findAllQueues();
		
		QueueManager qManager = QueueManager.getInstance();
		
		for (int i = 0; i < qList.size(); i++) {
			aQueue = (EventQueue) qList.get(i);
			// Each stored queue is registered with the QueueManager before its events are fetched
			// and queued.
			qManager.createQueueInternal(aQueue);
			
			// A queue stored as PROCESSING is switched to READY and saved before its events
			// are queued, so those events see READY.
			if (aQueue.getState().getInt() == QueueState.PROCESSING.getInt()) {
				// Put it in Ready state
				aQueue.setState(QueueState.READY);
				updateQueue(aQueue);
			}
			
			// Events are looked up by queue name alone; the queue type is not passed.
			eventList = findEventsByQueueName(aQueue.getName());
			
			for (int j = 0; j < eventList.size(); j++) {
				aEvent = (GatewayEvent) eventList.get(j);
				// Events take the queue's current state: a queue stored as PROCESSING with two
				// events is saved as READY and both events are queued with READY.
				qManager.queueEventInternal(aEvent, aQueue.getState());
			}
		}
	}
	
}
