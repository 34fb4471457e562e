/*
 * Concrete factory that creates a new Cloudscape event DAO or queue DAO on every call.
 */
package com.torretix.products.gateway.event.persistance;

public class CloudscapeDaoFactory extends DaoFactory {

	public EventDao getEventDao() {
		return new CloudscapeEventDao();
	}
	
	public QueueDao getQueueDao() {
		return new CloudscapeQueueDao();
	}
}
