/*
 * Shared helpers for the persistence tests. One resets the database through whichever manager the
 * factory gives at that moment. The others build queues and events with chosen names, types and
 * states.
 */
package com.torretix.products.gateway.event.persistance;

import com.torretix.products.gateway.event.GatewayEvent;
import com.torretix.products.gateway.event.queue.EventQueue;
import com.torretix.products.gateway.event.queue.QueueState;
import com.torretix.products.gateway.event.queue.QueueType;
import com.torretix.products.util.uuid.Uuid;

import java.sql.Connection;
import java.sql.Statement;

import example.GatewayStart;

class PersistanceTestSupport {

	/**
	 * Initializes the manager the factory gives now, creates the tables where missing and empties
	 * them.
	 */
	static PersistanceManager emptyDatabase() throws Exception {
		PersistanceManager manager = PersistanceManagerFactory.getInstance().getPersistanceManager();
		manager.initialize();
		Connection con = manager.getConnection();
		GatewayStart.createTablesIfMissing(con);
		Statement stmt = con.createStatement();
		stmt.executeUpdate("DELETE FROM EventTable");
		stmt.executeUpdate("DELETE FROM QueueTable");
		con.close();
		return manager;
	}

	/**
	 * An event with a parameter and a remote response that need escaping when stored.
	 */
	static GatewayEvent newEvent(String name, EventQueue queue) {
		GatewayEvent event = new GatewayEvent(new Uuid());
		event.setName(name);
		// The event takes the queue's name as its triggered-by user, plus the queue's type and
		// state, so lookups by queue name and QueueManager file it under that queue.
		event.setEventTriggeredByUser(queue.getName());
		event.setQueueType(queue.getType());
		event.setState(queue.getState());
		// The value holds =, #, a newline and a backslash, which the Properties text form escapes,
		// plus a non-ASCII character. The key bank:one below holds a colon. Together they test
		// that stored text reads back unchanged.
		event.setParameter("note", name + " = 12 \u20ac; #1\nline\\2");
		event.setRemoteResponse("bank:one", "OK " + name);
		return event;
	}

	static EventQueue newQueue(String name, QueueType type, QueueState state) {
		EventQueue queue = new EventQueue(name, type);
		queue.setState(state);
		return queue;
	}
}
