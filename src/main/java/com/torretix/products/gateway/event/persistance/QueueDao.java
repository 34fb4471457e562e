/*
 * Defines the storage contract for EventQueue records used by both persistence managers. It covers
 * insert, update, delete, existence checks, lookup by name with QueueType, and listing all queues,
 * each of which may throw SQLException.
 */
package com.torretix.products.gateway.event.persistance;

import com.torretix.products.gateway.event.queue.EventQueue;
import com.torretix.products.gateway.event.queue.QueueType;

import java.sql.SQLException;
import java.util.List;

public interface QueueDao {

	public boolean insertQueue(EventQueue queue) throws SQLException;
	
	/**
	 * Updates the specified <code>queue</code> object.
	 * 
	 * @throws SQLException
	 */
	public boolean updateQueue(EventQueue queue) throws SQLException;
	
	public boolean deleteQueue(String name, QueueType qType) throws SQLException;
	
	public boolean isQueueExists(String name, QueueType qType) throws SQLException;
	
	public EventQueue findQueueByName(String name, QueueType qType) throws SQLException;
	
	public List findAllQueues() throws SQLException;
}
