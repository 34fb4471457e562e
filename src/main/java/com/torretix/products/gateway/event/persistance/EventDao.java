package com.torretix.products.gateway.event.persistance;

import com.torretix.products.gateway.event.GatewayEvent;
import com.torretix.products.util.uuid.Uuid;

import java.sql.SQLException;
import java.util.List;

/**
 * Data Access Object for specific Event's persistance.
 * Defines the operations that can be performed on any Event.  
 *  
 */
public interface EventDao 
{
	/**
	 * Inserts an Event into storage.
	 * 
	 * @param event Event to insert
	 * @throws SQLException
	 */
	boolean insertEvent(GatewayEvent event) throws SQLException;
	
    /**
     * Updates an Event in storage
     * 
     * @param event Event to update
     * @throws SQLException
     */
    boolean updateEvent(GatewayEvent event) throws SQLException;
    
    /**
	 * Updates the state of an Event in storage
	 * 
	 * @param event Event to update
	 * @throws SQLException
	 */
	boolean updateEventState(GatewayEvent event) throws SQLException;
    
	/**
	 * Deletes an Event from storage.
	 * 
	 * @param eventId Id of the Event to delete
	 * @throws SQLException
	 */
	boolean deleteEvent(Uuid eventId) throws SQLException;
    
	/**
	 * Determines if an event exists in storage.
	 * 
	 * @param eventId Id of the Event
	 * @throws SQLException
	 */
	boolean isEventExists(Uuid eventId) throws SQLException; 
	
	/**
	 * Returns the Event stored against the provided eventId.
	 * 
	 * @param eventId Id of the Event to read
	 * @throws SQLException
	 */
	GatewayEvent findEventById(Uuid eventId) throws SQLException;
	
	/**
	 * Returns all events corresponding to a queueName from storage.
	 * 
	 * @param queueName for the events to be searched for
	 * @throws SQLException
	 */
	List findEventsByQueueName(String queueName) throws SQLException;
	
	/**
	 * Returns all events stored in storage.
	 * 
	 * @throws SQLException
	 */
	List findAllEvents() throws SQLException;
}
