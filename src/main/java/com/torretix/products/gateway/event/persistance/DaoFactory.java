/*
 * Abstract factory that picks a DAO family by an integer code. getDaoFactory returns a new
 * CloudscapeDaoFactory for CLOUDSCAPE_DB and for any other value alike.
 */
package com.torretix.products.gateway.event.persistance;

public abstract class DaoFactory {
    
	// List of DAO types supported by the factory
    public static final int CLOUDSCAPE_DB      = 1;
    
    public abstract EventDao getEventDao();
    
    public abstract QueueDao getQueueDao();
    
    public static DaoFactory getDaoFactory(int whichFactory) {
        
        switch (whichFactory) 
        {
        	case CLOUDSCAPE_DB :
        		return new CloudscapeDaoFactory();
        	default :
        		return new CloudscapeDaoFactory();
        }
    }
}
