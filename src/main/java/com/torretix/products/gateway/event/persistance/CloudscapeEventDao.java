/*
 * Stores gateway events as rows of EventTable over JDBC, one row per event keyed by its id string.
 * Each public method borrows a connection from the shared PersistanceManager, runs one prepared
 * statement and closes the connection in a finally block, so no connection is held between calls.
 * Writes flatten an event to strings: the state and queue-type names, plus the parameters and
 * remote responses written out as text. Reads rebuild the event through the matching fromName and
 * read...FromString calls. Write methods report success only when exactly one row changed.
 */
package com.torretix.products.gateway.event.persistance;

import com.torretix.products.gateway.event.GatewayEvent;
import com.torretix.products.gateway.event.queue.QueueState;
import com.torretix.products.gateway.event.queue.QueueType;
import com.torretix.products.gateway.util.LoggerUtil;
import com.torretix.products.util.uuid.Uuid;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * DAO implementation for db persistance of Events in 
 * Cloudscape database.
 *
 */
public class CloudscapeEventDao implements EventDao 
{
	private static Logger debugLogger = 
		LoggerUtil.getDebugLogger(CloudscapeEventDao.class);
	    
    /**
     * These column names are used both in the SQL strings below and in the ResultSet lookups in
     * the find methods, so they must match the table's real column names.
     */
    private static final String EVENT_TABLE_NAME   = "EventTable";
    private static final String COL_ID  		 	= "EventId";
    private static final String COL_EVENT_NAME     = "EventName";
    private static final String COL_EVENT_TRIGGERED_BY = "EventTriggeredBy";
    private static final String COL_EVENT_STATE    = "EventState";
    private static final String COL_EVENT_STRING   = "EventString";
    private static final String COL_QUEUE_TYPE     = "QueueType";
    private static final String COL_REMOTE_RESPONSES = "RemoteResponses";
    
    /**
     * The placeholder order here fixes the order of the setString calls in insertEvent: 1 id, 2
     * name, 3 triggered-by user, 4 state, 5 parameters, 6 queue type, 7 remote responses.
     */
    private static final String INSERT_STATEMENT =
    	"INSERT INTO " + EVENT_TABLE_NAME + " ("
        + COL_ID + ", " 
        + COL_EVENT_NAME + ", "
        + COL_EVENT_TRIGGERED_BY + ", "
        + COL_EVENT_STATE + ", "
    	+ COL_EVENT_STRING + ", "
    	+ COL_QUEUE_TYPE + ", "
    	+ COL_REMOTE_RESPONSES +  
    	") VALUES (?, ?, ?, ?, ?, ?, ?)"; 
    
    private static final String UPDATE_STATE_STATEMENT =
    	"UPDATE " + EVENT_TABLE_NAME + " SET "
    	+ COL_EVENT_STATE + "=?"
    	+ " WHERE "
    	+ COL_ID + "=?";
    
    /**
     * Rewrites state, parameters, queue type and remote responses, while the name and triggered-by
     * user keep their inserted values. The id is the fifth and last placeholder.
     */
    private static final String UPDATE_ALL_STATEMENT = 
    	"UPDATE " + EVENT_TABLE_NAME + " SET "
    	+ COL_EVENT_STATE + "=?, "
    	+ COL_EVENT_STRING + "=?, "
    	+ COL_QUEUE_TYPE + "=?, "
    	+ COL_REMOTE_RESPONSES + "=?"
    	+ " WHERE "
    	+ COL_ID  + "=?";
    
    private static final String DELETE_STATEMENT =
    	"DELETE FROM " + EVENT_TABLE_NAME
    	+ " WHERE "
    	+ COL_ID + "=?"; 
    	
    private static final String SELECT_BY_ID_STATEMENT = 
    	"SELECT "
		+ COL_ID + ", "
        + COL_EVENT_NAME + ", "
		+ COL_EVENT_TRIGGERED_BY + ", "
		+ COL_EVENT_STATE + ", "
		+ COL_EVENT_STRING + ", "
		+ COL_QUEUE_TYPE + ", "
		+ COL_REMOTE_RESPONSES 
        + " FROM " + EVENT_TABLE_NAME 
        + " WHERE "
        + COL_ID + "=?";

	/**
	 * Matches the argument against the triggered-by column and leaves that column out of the
	 * result. findEventsByQueueName fills that field from its argument instead.
	 */
	private static final String SELECT_BY_QUEUE_NAME_STATEMENT = 
		"SELECT " 
		+ COL_ID + ", "
		+ COL_EVENT_NAME + ", "       
		+ COL_EVENT_STATE  + ", "
		+ COL_EVENT_STRING + ", "
		+ COL_QUEUE_TYPE + ", "
		+ COL_REMOTE_RESPONSES
		+ " FROM " + EVENT_TABLE_NAME
		+ " WHERE "
		+ COL_EVENT_TRIGGERED_BY + "=?";
    
    private static final String SELECT_ALL_STATEMENT = 
    	"SELECT " 
    	+ COL_ID + ", "
        + COL_EVENT_NAME + ", "       
    	+ COL_EVENT_STATE  + ", "
    	+ COL_EVENT_STRING + ", "
    	+ COL_QUEUE_TYPE + ", "
    	+ COL_REMOTE_RESPONSES
    	+ " FROM " + EVENT_TABLE_NAME;
    
    
    /**
     * Obtained once, when the class is initialized, and shared by every instance. It supplies the
     * connection that each method opens and closes.
     */
    private static PersistanceManager persistanceMgr = 
    	PersistanceManagerFactory.getInstance().getPersistanceManager();
    
    
	public boolean insertEvent(GatewayEvent event) throws SQLException 
	{
		debugLogger.info("Inserting event into database");
		
		boolean success = false;
		
		// count is the running JDBC parameter index, which is 1-based. ++count yields 1 for the
		// first setString and 7 for the last, following the placeholder order.
		int count = 0;
		Uuid id = event.getId();
		String eventName = event.getName();
		String eventTriggeredByUser = event.getEventTriggeredByUser();
		String eventState = event.getState().getName();
		// Parameters and remote responses are serialized to text here. The find methods parse them
		// back with readEventParametersFromString and readRemoteResponsesFromString.
		String eventString = event.writeEventParametersToString();
		String queueType = event.getQueueType().getName();
		String remoteResponses = event.writeRemoteResponsesToString();
	
		// The connection is fetched before the try, so if getConnection throws there is nothing to
		// close.
		Connection con = persistanceMgr.getConnection();
		try {
			PreparedStatement stmt = con.prepareStatement(INSERT_STATEMENT);
			stmt.setString(++count, id.toString());
			stmt.setString(++count, eventName);
			stmt.setString(++count, eventTriggeredByUser);
			stmt.setString(++count, eventState);
			stmt.setString(++count, eventString);
			stmt.setString(++count, queueType);
			stmt.setString(++count, remoteResponses);
			int updateCount = stmt.executeUpdate();
			// Any update count other than one is treated as failure and logged. A failing
			// statement instead throws SQLException out of the method after the finally block
			// closes the connection.
			if(updateCount == 1) {
				success = true;
				debugLogger.debug("Inserted Event with Id<" + id + "> and Name<" 
						+ eventName + "> successfully.");
			}
			else {
				success = false;
				debugLogger.error("Error in inserting Event Id<" + id + "> and Name<" 
						+ eventName + ">.");
			}
		}
		finally {
			con.close();
		}
		return success;
	}
    
	public boolean updateEvent(GatewayEvent event) throws SQLException 
	{
		return updateEventInternal(event, false); // Update All
	}
	
	public boolean updateEventState(GatewayEvent event) throws SQLException 
	{
		return updateEventInternal(event, true); // Update State
	}
	
	
	/**
	 * Shared by updateEvent and updateEventState. stateOnly picks one of the two UPDATE statements
	 * and its matching parameter order. All event fields are read up front in both cases, and the
	 * name is used only in the log lines. A row count other than one, for example 0 when no row
	 * has this id, returns false.
	 */
	private boolean updateEventInternal(GatewayEvent event, boolean stateOnly)  
		throws SQLException 
	{
		boolean success = false; 
		
		int count = 0;
		Uuid id = event.getId();
		String eventName = event.getName();
		String eventState = event.getState().getName();
		String eventString = event.writeEventParametersToString();
		String queueType = event.getQueueType().getName();
		String remoteResponses = event.writeRemoteResponsesToString();
	
		Connection con = persistanceMgr.getConnection();
		try {
			PreparedStatement stmt = null;
			// State-only: parameter 1 is the state name and parameter 2 is the id, matching
			// UPDATE_STATE_STATEMENT.
			if(stateOnly) { // Update only state
				stmt = con.prepareStatement(UPDATE_STATE_STATEMENT);
				stmt.setString(++count, eventState);
				stmt.setString(++count, id.toString());
			}
			else { // Update all
				stmt = con.prepareStatement(UPDATE_ALL_STATEMENT);
				stmt.setString(++count, eventState);
				stmt.setString(++count, eventString);
				stmt.setString(++count, queueType);
				stmt.setString(++count, remoteResponses);
				stmt.setString(++count, id.toString());
			}
		
			int updateCount = stmt.executeUpdate();
			if(updateCount == 1) {
				success = true;
				debugLogger.debug("Updated Event with Id<" + id + "> and Name<" 
						+ eventName + "> successfully."
						+ " New EventState" + eventState);
			}
			else {
				success = false;
				debugLogger.error("Error in updating Event" 
						+ " with Id<" + id + ">"
						+ " and Name<" + eventName + ">"
						+ " New EventState" + eventState);
			}
		}
		finally {
			con.close();
		}
		return success;
	}
    
    
	/**
	 * Returns false when no row has the id, since executeUpdate then reports 0.
	 */
	public boolean deleteEvent(Uuid eventId) throws SQLException 
	{
		boolean success = false; 
		int count = 0;
		Connection con = persistanceMgr.getConnection();
		try {
			PreparedStatement stmt = con.prepareStatement(DELETE_STATEMENT);
			stmt.setString(++count,  eventId.toString());		
			int updateCount = stmt.executeUpdate();
			if(updateCount == 1) {
				success = true;
				debugLogger.debug("Deleted Event with Id<" + eventId
						+ "> successfully.");
			}
			else {
				success = false;
				debugLogger.error("Error in deleting Event with Id<" + eventId
						+ ">.");
			}
		}
		finally {
			con.close();
		}
		return success;
	}
    
	public boolean isEventExists(Uuid eventId) throws SQLException 
	{
		boolean eventExists = false; 

		Connection con = persistanceMgr.getConnection();
		try {
			// The result set is made scrollable because first() is allowed only on scrollable
			// result sets; on a forward-only one it throws SQLException.
			PreparedStatement stmt = con.prepareStatement(SELECT_BY_ID_STATEMENT,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, eventId.toString());

			ResultSet rs = stmt.executeQuery();
			if(rs != null) {
				if(rs.first()) {
					eventExists = true;
				}
			}
		}
		finally {
			con.close();
		}
		return eventExists;
	}
    
	/**
	 * Returns null when no row matches, after logging an error; otherwise only the first row is
	 * used.
	 */
	public GatewayEvent findEventById(Uuid eventId) throws SQLException 
	{
		GatewayEvent event = null;
		Connection con = persistanceMgr.getConnection();
		try {
			PreparedStatement stmt = con.prepareStatement(SELECT_BY_ID_STATEMENT);
			stmt.setString(1, eventId.toString());

			ResultSet rs = stmt.executeQuery();
			if(rs != null && rs.next()) {
				String eventName = rs.getString(COL_EVENT_NAME);
				String eventTriggeredByUser = rs.getString(COL_EVENT_TRIGGERED_BY);
				String eventState = rs.getString(COL_EVENT_STATE);
				String eventString = rs.getString(COL_EVENT_STRING);
				String queueType = rs.getString(COL_QUEUE_TYPE);
				String remoteResponses = rs.getString(COL_REMOTE_RESPONSES);
		
				// The event is built from the argument id rather than the stored column, which is
				// equal to it by the WHERE clause.
				event = new GatewayEvent(eventId);
				event.setName(eventName);
				event.setEventTriggeredByUser(eventTriggeredByUser);
				// States and queue types are stored by name and mapped back with fromName.
				event.setState(QueueState.fromName(eventState));
				event.setQueueType(QueueType.fromName(queueType));
				event.readEventParametersFromString(eventString);
				event.readRemoteResponsesFromString(remoteResponses);
			}
			else {
				debugLogger.error("No Event found with id<" + eventId + ">"); 
			}
		}
		finally {
			con.close();
		}
		return event;
	}


	/**
	 * Collects every event whose triggered-by column equals queueName, and returns an empty list
	 * when none match.
	 */
	public List findEventsByQueueName(String queueName) throws SQLException 
	{
		GatewayEvent event = null;
		List eventList = new ArrayList();
		Connection con = persistanceMgr.getConnection();
		try {
			PreparedStatement stmt = con.prepareStatement(SELECT_BY_QUEUE_NAME_STATEMENT);
			stmt.setString(1, queueName);

			ResultSet rs = stmt.executeQuery();
			if(rs != null) {
				while(rs.next()) {
					// Unlike findEventById, the id is read from each row, because many rows may be
					// returned.
					Uuid eventId = Uuid.fromString(rs.getString(COL_ID));
					String eventName = rs.getString(COL_EVENT_NAME);
					String eventState = rs.getString(COL_EVENT_STATE);
					String eventString = rs.getString(COL_EVENT_STRING);
					String queueType = rs.getString(COL_QUEUE_TYPE);
					String remoteResponses = rs.getString(COL_REMOTE_RESPONSES);
			
					event = new GatewayEvent(eventId);
					event.setName(eventName);
					// The triggered-by column is not selected. queueName equals it on every row
					// because of the WHERE clause, so it is reused here.
					event.setEventTriggeredByUser(queueName);
					event.setState(QueueState.fromName(eventState));
					event.setQueueType(QueueType.fromName(queueType));
					event.readEventParametersFromString(eventString);
					event.readRemoteResponsesFromString(remoteResponses);
					eventList.add(event);
				}
			}
		}
		finally {
			con.close();
		}
		return eventList;
	}


	/**
	 * Returns an empty list when the table is empty; each event is rebuilt as in findEventById,
	 * but without its triggered-by user, which is not selected.
	 */
	public List findAllEvents() throws SQLException 
	{
		List eventList = new ArrayList();
		GatewayEvent event = null;
		Connection con = persistanceMgr.getConnection();
		try {
			PreparedStatement stmt = con.prepareStatement(SELECT_ALL_STATEMENT);

			ResultSet rs = stmt.executeQuery();
			if(rs != null) {
				while(rs.next()) {
					// Each row yields a new GatewayEvent, appended in result-set order. No ORDER
					// BY is given, so that order is up to the database.
					Uuid eventId = Uuid.fromString(rs.getString(COL_ID));
					String eventName = rs.getString(COL_EVENT_NAME);
					String eventState = rs.getString(COL_EVENT_STATE);
					String eventString = rs.getString(COL_EVENT_STRING);
					String queueType = rs.getString(COL_QUEUE_TYPE);
					String remoteResponses = rs.getString(COL_REMOTE_RESPONSES);
			
					event = new GatewayEvent(eventId);
					event.setName(eventName);
					event.setState(QueueState.fromName(eventState));
					event.setQueueType(QueueType.fromName(queueType));
					event.readEventParametersFromString(eventString);
					event.readRemoteResponsesFromString(remoteResponses);
					eventList.add(event);
				}
			}
		}
		finally {
			con.close();
		}
		return eventList;
	}
}
