/*
 * Base for the object that owns the JDBC DataSource. initialize looks the DataSource up over JNDI
 * once, and getConnection then hands out connections from it, which the Cloudscape DAOs borrow and
 * close per call. It also implements the event and queue DAO interfaces and holds DAO instances
 * built through DaoFactory. Subclasses supply reloadPersistedEventsAndQueues.
 */
package com.torretix.products.gateway.event.persistance;

import com.torretix.products.gateway.config.GatewayConfig;
import com.torretix.products.gateway.util.JndiLookupFactory;
import com.torretix.products.gateway.util.LoggerUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public abstract class PersistanceManager implements EventDao, QueueDao, PersistanceListener 
{
	private static Logger startupLogger = LoggerUtil.getStartupLogger(PersistanceManager.class);
	private static Logger shutdownLogger = LoggerUtil.getShutdownLogger(PersistanceManager.class);
	
	public static String DS_NAME = "jdbc/gateway/GatewayDB";
	
	private static int DB_NAME = DaoFactory.CLOUDSCAPE_DB;
	/**
	 * Shared by all instances and null until initialize runs, so initialize must be called before
	 * getConnection.
	 */
	private static DataSource ds = null;    
    
    /**
     * Field initializers run in declaration order, so daoFactory must stay declared before
     * queueDao and eventDao, which read it.
     */
    protected DaoFactory daoFactory = DaoFactory.getDaoFactory(DB_NAME);
    protected QueueDao queueDao = daoFactory.getQueueDao();
    protected EventDao eventDao = daoFactory.getEventDao();
	    
    
    protected PersistanceManager()
    {
    }
    
    
    public void initialize() throws NamingException
    {
    	startupLogger.info("Initializing PersistanceManager Started");
    	getDataSource();
		startupLogger.info("Initializing PersistanceManager Finished");
    }
    
    
    private void getDataSource() throws NamingException
    {
    	startupLogger.info("Getting DataSource Started");
    	// The lookup is skipped once ds is set, so repeated initialize calls reuse the first
    	// DataSource.
    	if(ds == null)
		{
			GatewayConfig config = GatewayConfig.getInstance();
	    	Context ctx = JndiLookupFactory.getInitialContext(
	    			config.getJndiInitCtxFactory(), 
	    			config.getJndiInitCtxEnv());
	    	startupLogger.debug("DS_NAME = [" + DS_NAME + "]");
			ds = (DataSource)ctx.lookup(DS_NAME);
		}
    	startupLogger.info("Getting DataSource Finished");
    }
    
    public Connection getConnection() throws SQLException
    {
    	return ds.getConnection();
    } 
    
    public void close()
    {
    	shutdownLogger.info("Closing PersistanceManager Started");
    	shutdownLogger.info("Closing PersistanceManager Finished");
    }
    
    
    /**
     * Used to reload all persisted events and queues.
     * @throws SQLException
     */
    public abstract void reloadPersistedEventsAndQueues() 
    	throws SQLException;

}
