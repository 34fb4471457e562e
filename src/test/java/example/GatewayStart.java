/*
 * Runs the start-up sequence by hand and then does some work at runtime. It initializes the
 * manager the factory gives, creates the tables if missing and reloads stored queues and events,
 * then signals appInitialized and fetches the manager again. It then finds or creates a NORMAL
 * queue named by the first argument, stores one event per further argument, and prints every
 * stored queue and event.
 */
package example;

import com.torretix.products.gateway.GatewayApplicationEvent;
import com.torretix.products.gateway.event.GatewayEvent;
import com.torretix.products.gateway.event.persistance.PersistanceManager;
import com.torretix.products.gateway.event.persistance.PersistanceManagerFactory;
import com.torretix.products.gateway.event.queue.EventQueue;
import com.torretix.products.gateway.event.queue.QueueState;
import com.torretix.products.gateway.event.queue.QueueType;
import com.torretix.products.util.uuid.Uuid;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Scanner;

/**
 * Does what the gateway's start-up does with the persistence layer, then stores a queue and its
 * events. Arguments: &lt;queue name&gt; &lt;event name&gt;...
 */
public class GatewayStart {

	public static void main(String[] args) throws Exception {
		PersistanceManagerFactory factory = PersistanceManagerFactory.getInstance();
		PersistanceManager manager = factory.getPersistanceManager();
		manager.initialize();
		Connection con = manager.getConnection();
		createTablesIfMissing(con);
		con.close();
		// The reload runs with the init manager, before appInitialized. The factory gives a
		// different manager afterwards, which is why the manager is fetched again below.
		manager.reloadPersistedEventsAndQueues();
		factory.appInitialized(new GatewayApplicationEvent(factory));

		manager = factory.getPersistanceManager();
		// args[0] must be present; with no arguments this line throws
		// ArrayIndexOutOfBoundsException.
		EventQueue queue = manager.findQueueByName(args[0], QueueType.NORMAL);
		if (queue == null) {
			queue = new EventQueue(args[0], QueueType.NORMAL);
			// A new queue is stored as PROCESSING, and each event copies the queue's state, so
			// they stay PROCESSING until a later start-up's reload sets them back to READY.
			queue.setState(QueueState.PROCESSING);
			manager.insertQueue(queue);
		}
		for (int i = 1; i < args.length; i++) {
			GatewayEvent event = new GatewayEvent(new Uuid());
			event.setName(args[i]);
			event.setEventTriggeredByUser(queue.getName());
			event.setQueueType(queue.getType());
			event.setState(queue.getState());
			manager.insertEvent(event);
		}

		List queues = manager.findAllQueues();
		for (int i = 0; i < queues.size(); i++) {
			EventQueue aQueue = (EventQueue) queues.get(i);
			System.out.println("Stored queue <" + aQueue.getName() + "> type<"
					+ aQueue.getType().getName() + "> state<" + aQueue.getState().getName() + ">");
		}
		List events = manager.findAllEvents();
		for (int i = 0; i < events.size(); i++) {
			GatewayEvent event = (GatewayEvent) events.get(i);
			System.out.println("Stored event <" + event.getName() + "> id<" + event.getId()
					+ "> type<" + event.getQueueType().getName()
					+ "> state<" + event.getState().getName() + ">");
		}
		manager.close();
	}

	/**
	 * Runs schema.sql when the database has no QueueTable yet.
	 */
	public static void createTablesIfMissing(Connection con) throws Exception {
		// Only QUEUETABLE is checked. If it exists, the script is not run at all, even when
		// EventTable is missing.
		if (con.getMetaData().getTables(null, null, "QUEUETABLE", null).next()) return;
		InputStream in = GatewayStart.class.getResourceAsStream("/schema.sql");
		// The \A delimiter makes Scanner return the whole script as one token, which is then split
		// on semicolons. A semicolon inside a literal or comment would therefore split a
		// statement. Blank pieces, such as the text after the last semicolon, are skipped below.
		String[] statements = new Scanner(in, "UTF-8").useDelimiter("\\A").next().split(";");
		Statement stmt = con.createStatement();
		for (int i = 0; i < statements.length; i++) {
			if (statements[i].trim().length() > 0) stmt.execute(statements[i]);
		}
		in.close();
	}
}
