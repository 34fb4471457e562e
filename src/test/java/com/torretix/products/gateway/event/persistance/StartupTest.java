/*
 * Tests the manager the factory gives before the application is initialized, so it expects that
 * nothing in the same JVM has called appInitialized yet. Reloading must fill QueueManager with
 * each stored queue and its events, all set back to READY. This manager must report success on
 * event and queue inserts and deletes without changing stored rows, while still writing queue
 * updates.
 */
package com.torretix.products.gateway.event.persistance;

import static com.torretix.products.gateway.event.persistance.PersistanceTestSupport.newEvent;
import static com.torretix.products.gateway.event.persistance.PersistanceTestSupport.newQueue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torretix.products.gateway.event.GatewayEvent;
import com.torretix.products.gateway.event.queue.EventQueue;
import com.torretix.products.gateway.event.queue.QueueManager;
import com.torretix.products.gateway.event.queue.QueueState;
import com.torretix.products.gateway.event.queue.QueueType;
import com.torretix.products.util.uuid.Uuid;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs before appInitialized, with the init manager the factory gives then; rows are stored
 * through the DAOs.
 */
public class StartupTest {

	private PersistanceManager manager;
	/**
	 * Rows are written directly through the CLOUDSCAPE_DB DAOs, so they exist whatever the manager
	 * under test does with its own inserts.
	 */
	private DaoFactory daoFactory = DaoFactory.getDaoFactory(DaoFactory.CLOUDSCAPE_DB);

	private EventQueue alice = newQueue("alice", QueueType.NORMAL, QueueState.PROCESSING);
	private EventQueue bob = newQueue("bob", QueueType.PRIORITY, QueueState.READY);

	@Before
	public void setUp() throws Exception {
		manager = PersistanceTestSupport.emptyDatabase();
	}

	@Test
	public void reloadPutsStoredQueuesAndEventsIntoTheQueueManager() throws Exception {
		EventDao eventDao = daoFactory.getEventDao();
		daoFactory.getQueueDao().insertQueue(alice);
		daoFactory.getQueueDao().insertQueue(bob);
		eventDao.insertEvent(newEvent("Order", alice));
		eventDao.insertEvent(newEvent("Refund", alice));
		eventDao.insertEvent(newEvent("Invoice", bob));

		// alice was stored as PROCESSING. After the reload, both the in-memory queue and its
		// stored row are expected to be READY, and so are both of its events.
		manager.reloadPersistedEventsAndQueues();

		QueueManager qManager = QueueManager.getInstance();
		EventQueue reloaded = qManager.getQueue("alice", QueueType.NORMAL);
		assertEquals(QueueState.READY, reloaded.getState());
		assertEquals(QueueState.READY, manager.findQueueByName("alice", QueueType.NORMAL).getState());
		assertEquals(2, reloaded.getEvents().size());
		for (int i = 0; i < 2; i++) {
			assertEquals(QueueState.READY, ((GatewayEvent) reloaded.getEvents().get(i)).getState());
		}
		List bobEvents = qManager.getQueue("bob", QueueType.PRIORITY).getEvents();
		assertEquals(1, bobEvents.size());
		assertEquals("Invoice", ((GatewayEvent) bobEvents.get(0)).getName());
		// toString prints each event as Event <name>, so this confirms Refund reached a queue in
		// QueueManager.
		assertTrue(qManager.toString().contains("Event <Refund>"));
	}

	@Test
	public void initManagerStoresOnlyQueueUpdates() throws Exception {
		GatewayEvent order = newEvent("Order", alice);
		assertTrue(manager.insertEvent(order));
		// The init manager's insertEvent returns true yet stores nothing, and isEventExists
		// answers true even for a random id that was never stored.
		assertNull(manager.findEventById(order.getId()));
		assertTrue(manager.isEventExists(new Uuid()));
		assertTrue(manager.insertQueue(alice));
		assertNull(manager.findQueueByName("alice", QueueType.NORMAL));

		daoFactory.getEventDao().insertEvent(order);
		daoFactory.getQueueDao().insertQueue(alice);
		// With the rows now written through the DAOs, the deletes through this manager return true
		// but the event is still found. updateQueue still changes the stored state from PROCESSING
		// to READY.
		assertTrue(manager.deleteEvent(order.getId()));
		assertNotNull(manager.findEventById(order.getId()));
		assertTrue(manager.deleteQueue("alice", QueueType.NORMAL));
		alice.setState(QueueState.READY);
		assertTrue(manager.updateQueue(alice));
		assertEquals(QueueState.READY, manager.findQueueByName("alice", QueueType.NORMAL).getState());
	}
}
