/*
 * Stores event queues as rows of QueueTable, where a queue is identified by its name together with
 * its type, and the update statement changes only the state. Each method borrows a connection from
 * the shared PersistanceManager, runs one prepared statement and closes the connection in finally.
 * State and type are stored by their names and turned back into QueueState and QueueType with
 * fromName when rows are read. Write methods return true only when exactly one row was affected.
 */
package com.torretix.products.gateway.event.persistance;

import com.torretix.products.gateway.event.queue.EventQueue;
import com.torretix.products.gateway.event.queue.QueueState;
import com.torretix.products.gateway.event.queue.QueueType;
import com.torretix.products.gateway.util.LoggerUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * DAO implementation for db persistance of EventQueues in 
 * Cloudscape database.
 *
 */
public class CloudscapeQueueDao implements QueueDao 
{
	private static Logger debugLogger = LoggerUtil.getDebugLogger(CloudscapeQueueDao.class);
	    
    private static final String QUEUE_TABLE_NAME   = "QueueTable";
    private static final String COL_QUEUE_NAME     = "QueueName";
    private static final String COL_QUEUE_STATE    = "QueueState";
    private static final String COL_QUEUE_TYPE     = "QueueType";
    
    private static final String INSERT_STATEMENT =
    	"INSERT INTO " + QUEUE_TABLE_NAME + " ("
        + COL_QUEUE_NAME + ", " + COL_QUEUE_STATE  + ", " + COL_QUEUE_TYPE 
    	+ ") VALUES (?, ?, ?)"; 
    
    /**
     * Sets only the state, with name and type forming the WHERE key: parameter 1 is the state, 2
     * the name and 3 the type.
     */
    private static final String UPDATE_STATEMENT =
    	"UPDATE " + QUEUE_TABLE_NAME + " SET "
    	+ COL_QUEUE_STATE  + "=?"
    	+ " WHERE "
    	+ COL_QUEUE_NAME  + "=?"
    	+ " AND "
    	+ COL_QUEUE_TYPE + "=?";
    
    private static final String DELETE_STATEMENT =
    	"DELETE FROM " + QUEUE_TABLE_NAME
    	+ " WHERE "
    	+ COL_QUEUE_NAME  + "=?"
    	+ " AND "
    	+ COL_QUEUE_TYPE + "=?"; 
    	
    /**
     * Shared by isQueueExists and findQueueByName. A queue with the same name but another type is
     * a different row.
     */
    private static final String SELECT_BY_NAME_AND_TYPE_STATEMENT = 
    	"SELECT "
		+ COL_QUEUE_NAME + ", " + COL_QUEUE_STATE + ", " + COL_QUEUE_TYPE
		+ " FROM " + QUEUE_TABLE_NAME 
		+ " WHERE "
		+ COL_QUEUE_NAME  + "=?" 
		+ " AND "
		+ COL_QUEUE_TYPE + "=?";
    
    private static final String SELECT_ALL_STATEMENT = 
    	"SELECT " 
    	+ COL_QUEUE_NAME + ", " + COL_QUEUE_STATE + ", " + COL_QUEUE_TYPE
    	+ " FROM " + QUEUE_TABLE_NAME;
    
    
    /**
     * Obtained once, when the class is initialized, and shared by every instance as the source of
     * each method's connection.
     */
    private static PersistanceManager persistanceMgr = 
    	PersistanceManagerFactory.getInstance().getPersistanceManager();
    
    
	public boolean insertQueue(EventQueue queue) throws SQLException 
	{
		boolean success = false;
		
		int count = 0;
		String queueName = queue.getName();
		String queueState = queue.getState().getName();
		String queueType = queue.getType().getName();
	
		Connection con = persistanceMgr.getConnection();
		try {
			PreparedStatement stmt = con.prepareStatement(INSERT_STATEMENT);
			stmt.setString(++count, queueName);
			stmt.setString(++count, queueState);
			stmt.setString(++count, queueType);
			int updateCount = stmt.executeUpdate();
			// Zero affected rows, or more than one, both yield false and an error log line.
			if(updateCount == 1) {
				success = true;
				debugLogger.debug("Inserted Queue <" + queueName + "> successfully.");
			}
			else {
				success = false;
				debugLogger.error("Error in inserting Queue <" + queueName + ">.");
			}
		}
		finally {
			con.close();
		}
		return success;
	}
    
	/**
	 * Changes only the stored state of the row matching the queue's name and type, and returns
	 * false when no such row exists.
	 */
	public boolean updateQueue(EventQueue queue) throws SQLException 
	{
		boolean success = false; 
		int count = 0;
		String queueName = queue.getName();
		String queueState = queue.getState().getName();
		String queueType = queue.getType().getName();
	
		Connection con = persistanceMgr.getConnection();
		try {
			PreparedStatement stmt = con.prepareStatement(UPDATE_STATEMENT);
			stmt.setString(++count, queueState);
			stmt.setString(++count, queueName);
			stmt.setString(++count, queueType);
			int updateCount = stmt.executeUpdate();
			if(updateCount == 1) {
				success = true;
				debugLogger.debug("Updated state for Queue <" + queueName + "> successfully"
						+ " to <" + queueState + ">.");
			}
			else {
				success = false;
				debugLogger.error("Error in updating state of Queue <" + queueName + ">.");
			}
		}
		finally {
			con.close();
		}
		return success;
	}
    
	/**
	 * Needs the type as well as the name to find the row. A missing row returns false.
	 */
	public boolean deleteQueue(String queueName, QueueType type)
		throws SQLException 
	{
		boolean success = false; 
		int count = 0;
		Connection con = persistanceMgr.getConnection();
		try {
			PreparedStatement stmt = con.prepareStatement(DELETE_STATEMENT);
			stmt.setString(++count, queueName);
			stmt.setString(++count, type.getName());
		
			int updateCount = stmt.executeUpdate();
			if(updateCount == 1) {
				success = true;
				debugLogger.debug("Deleted Queue <" + queueName + "> successfully.");
			}
			else {
				success = false;
				debugLogger.error("Error in deleting Queue <" + queueName + ">.");
			}
		}
		finally {
			con.close();
		}
		return success;
	}
    
	public boolean isQueueExists(String queueName, QueueType type) 
		throws SQLException 
	{
		boolean queueExists = false; 

		Connection con = persistanceMgr.getConnection();
		try {
			// Scrollable so that first() may be called, since first() throws on a forward-only
			// result set.
			PreparedStatement stmt = con.prepareStatement(SELECT_BY_NAME_AND_TYPE_STATEMENT,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, queueName);
			stmt.setString(2, type.getName());

			ResultSet rs = stmt.executeQuery();
			if(rs != null) {
				if(rs.first()) {
					queueExists = true;
				}
			}
		}
		finally {
			con.close();
		}
		return queueExists;
	}
    
	/**
	 * Returns null, after logging, when no row matches the name and type. The returned queue keeps
	 * the argument name.
	 */
	public EventQueue findQueueByName(String queueName, QueueType type)
		throws SQLException 
	{
		EventQueue queue = null;
		Connection con = persistanceMgr.getConnection();
		try {
			PreparedStatement stmt = con.prepareStatement(SELECT_BY_NAME_AND_TYPE_STATEMENT);
			stmt.setString(1, queueName);
			stmt.setString(2, type.getName());

			ResultSet rs = stmt.executeQuery();
			if(rs != null && rs.next()) {
				String state = rs.getString(COL_QUEUE_STATE);
				String qType = rs.getString(COL_QUEUE_TYPE);
				QueueState queueState = QueueState.fromName(state);
				QueueType queueType = QueueType.fromName(qType); 
				// The state is applied after construction because the constructor takes only the
				// name and type.
				queue = new EventQueue(queueName, queueType);
				queue.setState(queueState);
			}
			else {
				debugLogger.error("No Queue found with name<" + queueName + ">"); 
			}
		}
		finally {
			con.close();
		}
		return queue;
	}


	/**
	 * Returns an empty list for an empty table. Each row becomes a new EventQueue, in the order
	 * the database returns the rows.
	 */
	public List findAllQueues() throws SQLException 
	{
		List queueList = new ArrayList();
		EventQueue queue = null;
		Connection con = persistanceMgr.getConnection();
		try {
			PreparedStatement stmt = con.prepareStatement(SELECT_ALL_STATEMENT);

			ResultSet rs = stmt.executeQuery();
			if(rs != null) {
				while(rs.next()) {
					String queueName = rs.getString(COL_QUEUE_NAME);
					String state = rs.getString(COL_QUEUE_STATE);
					String qType = rs.getString(COL_QUEUE_TYPE);
					QueueState queueState = QueueState.fromName(state);
					QueueType queueType = QueueType.fromName(qType); 
					queue = new EventQueue(queueName, queueType);
					queue.setState(queueState);
					queueList.add(queue);
				}
			}
		}
		finally {
			con.close();
		}
		return queueList;
	}
	
}
