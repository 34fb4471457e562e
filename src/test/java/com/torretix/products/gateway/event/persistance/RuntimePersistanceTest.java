/*
 * Exercises the runtime persistance manager against the database. setUp tells the factory the
 * application is initialized and then empties the tables, so each test starts with no rows and the
 * runtime manager. The tests store, find, update and delete events and queues, check that unknown
 * ids and names give null or false, and check that a duplicate insert throws without leaving a
 * transaction open.
 */
package com.torretix.products.gateway.event.persistance;

import static com.torretix.products.gateway.event.persistance.PersistanceTestSupport.newEvent;
import static com.torretix.products.gateway.event.persistance.PersistanceTestSupport.newQueue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torretix.products.gateway.GatewayApplicationEvent;
import com.torretix.products.gateway.event.GatewayEvent;
import com.torretix.products.gateway.event.queue.EventQueue;
import com.torretix.products.gateway.event.queue.QueueState;
import com.torretix.products.gateway.event.queue.QueueType;
import com.torretix.products.util.uuid.Uuid;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RuntimePersistanceTest {

	private PersistanceManager manager;

	/**
	 * JUnit builds a new test instance for each test method, so state changes made to alice in one
	 * test do not carry into the next.
	 */
	private EventQueue alice = newQueue("alice", QueueType.NORMAL, QueueState.PROCESSING);
	private EventQueue bob = newQueue("bob", QueueType.PRIORITY, QueueState.READY);

	@Before
	public void setUp() throws Exception {
		// appInitialized must run before emptyDatabase, so the manager that emptyDatabase
		// initializes and returns is the runtime one, not the init one.
		PersistanceManagerFactory.getInstance().appInitialized(new GatewayApplicationEvent(this));
		manager = PersistanceTestSupport.emptyDatabase();
	}

	/**
	 * Ids are compared through their string form because Uuid does not override equals. The note
	 * and bank:one checks confirm that escaped values survive storage.
	 */
	private static void assertStored(GatewayEvent expected, GatewayEvent actual) {
		assertEquals(expected.getId().toString(), actual.getId().toString());
		assertEquals(expected.getName(), actual.getName());
		assertEquals(expected.getState(), actual.getState());
		assertEquals(expected.getQueueType(), actual.getQueueType());
		assertEquals(expected.getParameter("note"), actual.getParameter("note"));
		assertEquals(expected.getRemoteResponse("bank:one"), actual.getRemoteResponse("bank:one"));
	}

	@Test
	public void eventsAreStoredFoundUpdatedAndDeleted() throws Exception {
		GatewayEvent order = newEvent("Order", alice);
		GatewayEvent invoice = newEvent("Invoice", bob);
		assertTrue(manager.insertEvent(order));
		assertTrue(manager.insertEvent(invoice));

		GatewayEvent found = manager.findEventById(order.getId());
		assertStored(order, found);
		assertEquals("alice", found.getEventTriggeredByUser());
		List byQueue = manager.findEventsByQueueName("bob");
		assertEquals(1, byQueue.size());
		assertStored(invoice, (GatewayEvent) byQueue.get(0));
		assertEquals("bob", ((GatewayEvent) byQueue.get(0)).getEventTriggeredByUser());
		List all = manager.findAllEvents();
		assertEquals(2, all.size());
		// The test relies on no order from findAllEvents, so the first row is matched against
		// whichever built event has its name.
		GatewayEvent first = (GatewayEvent) all.get(0);
		assertStored(first.getName().equals("Order") ? order : invoice, first);

		// Only some of these changes are stored. The assertions below show that updateEvent keeps
		// the name Order and the user alice, but writes the state, the queue type and the
		// parameters.
		found.setName("Renamed");
		found.setEventTriggeredByUser("carol");
		found.setState(QueueState.READY);
		found.setQueueType(QueueType.PRIORITY);
		found.setParameter("note", "changed");
		assertTrue(manager.updateEvent(found));
		GatewayEvent updated = manager.findEventById(order.getId());
		assertEquals("Order", updated.getName());
		assertEquals("alice", updated.getEventTriggeredByUser());
		assertEquals(QueueState.READY, updated.getState());
		assertEquals(QueueType.PRIORITY, updated.getQueueType());
		assertEquals("changed", updated.getParameter("note"));

		// updateEventState writes only the state. The changed note is not stored, so the stored
		// note still equals that of a freshly built Invoice event, "Invoice = 12 ...".
		invoice.setState(QueueState.PROCESSING);
		invoice.setParameter("note", "not stored");
		assertTrue(manager.updateEventState(invoice));
		updated = manager.findEventById(invoice.getId());
		assertEquals(QueueState.PROCESSING, updated.getState());
		assertEquals(newEvent("Invoice", bob).getParameter("note"), updated.getParameter("note"));

		assertTrue(manager.deleteEvent(order.getId()));
		assertFalse(manager.isEventExists(order.getId()));
		assertTrue(manager.isEventExists(invoice.getId()));
	}

	@Test
	public void queuesAreStoredFoundUpdatedAndDeleted() throws Exception {
		assertTrue(manager.insertQueue(alice));
		assertTrue(manager.insertQueue(bob));
		assertTrue(manager.isQueueExists("alice", QueueType.NORMAL));
		assertFalse(manager.isQueueExists("alice", QueueType.PRIORITY));
		assertEquals(QueueState.PROCESSING, manager.findQueueByName("alice", QueueType.NORMAL).getState());

		alice.setState(QueueState.READY);
		assertTrue(manager.updateQueue(alice));
		assertEquals(QueueState.READY, manager.findQueueByName("alice", QueueType.NORMAL).getState());
		assertEquals(2, manager.findAllQueues().size());

		assertTrue(manager.deleteQueue("bob", QueueType.PRIORITY));
		assertFalse(manager.isQueueExists("bob", QueueType.PRIORITY));
		List all = manager.findAllQueues();
		assertEquals(1, all.size());
		assertEquals("alice", ((EventQueue) all.get(0)).getName());
	}

	@Test
	public void unknownEventsAndQueuesAreNotFound() throws Exception {
		// This event was never inserted, so each update and delete returns false rather than
		// throwing. setUp emptied the tables, so alice is not stored either and its lookup returns
		// null.
		GatewayEvent unknown = newEvent("Unknown", alice);
		assertFalse(manager.updateEvent(unknown));
		assertFalse(manager.updateEventState(unknown));
		assertFalse(manager.deleteEvent(unknown.getId()));
		assertNull(manager.findEventById(new Uuid()));
		assertNull(manager.findQueueByName("alice", QueueType.NORMAL));
		assertFalse(manager.updateQueue(alice));
		assertFalse(manager.deleteQueue("alice", QueueType.NORMAL));
	}

	@Test
	public void failedInsertsCloseTheirConnection() throws Exception {
		final GatewayEvent order = newEvent("Order", alice);
		// Once alice and order are stored, inserting them again is expected to throw SQLException.
		// The transaction count taken before and after checks that each failed insert still ends
		// its transaction.
		assertTrue(manager.insertQueue(alice));
		assertTrue(manager.insertEvent(order));
		int open = openTransactions();
		assertThrows(SQLException.class, () -> manager.insertQueue(alice));
		assertThrows(SQLException.class, () -> manager.insertEvent(order));
		assertEquals(open, openTransactions());
	}

	private int openTransactions() throws SQLException {
		Connection con = manager.getConnection();
		// The connection used for the count is itself open while counting, but that is equally
		// true on both calls, so the comparison in the test is unaffected.
		ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM SYSCS_DIAG.TRANSACTION_TABLE");
		rs.next();
		int count = rs.getInt(1);
		con.close();
		return count;
	}
}
