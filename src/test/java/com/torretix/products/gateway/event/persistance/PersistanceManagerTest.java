/*
 * Checks the persistence manager factory against the database. One test checks that an initialized
 * manager gives a connection on which the schema script creates both tables. Another checks that
 * the factory switches manager type once told the application is initialized. A third checks that
 * closing a manager logs its start and finish.
 */
package com.torretix.products.gateway.event.persistance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torretix.products.gateway.GatewayApplicationEvent;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import example.GatewayStart;

public class PersistanceManagerTest {

	private PersistanceManagerFactory factory = PersistanceManagerFactory.getInstance();

	@Test
	public void initializeGivesConnectionOnWhichTheSchemaRuns() throws Exception {
		PersistanceManager manager = factory.getPersistanceManager();
		manager.initialize();
		Connection con = manager.getConnection();
		con.setAutoCommit(false);
		DatabaseMetaData meta = con.getMetaData();
		// Both tables are dropped when QUEUETABLE exists, so the next assertion sees no EventTable
		// and createTablesIfMissing, which checks only QUEUETABLE, takes its creation path.
		if (meta.getTables(null, null, "QUEUETABLE", null).next()) {
			Statement stmt = con.createStatement();
			stmt.execute("DROP TABLE EventTable");
			stmt.execute("DROP TABLE QueueTable");
		}
		assertFalse(meta.getTables(null, null, "EVENTTABLE", null).next());
		GatewayStart.createTablesIfMissing(con);
		assertTrue(meta.getTables(null, null, "EVENTTABLE", null).next());
		assertTrue(meta.getTables(null, null, "QUEUETABLE", null).next());
		con.rollback();
		con.close();
	}

	@Test
	public void factoryGivesInitManagerUntilAppInitialized() {
		// This first assertion expects that appInitialized has not yet been called on the instance
		// getInstance returns, earlier in the same JVM.
		assertTrue(factory.getPersistanceManager() instanceof PersistanceManagerDuringAppInit);
		factory.appInitialized(new GatewayApplicationEvent(this));
		assertTrue(factory.getPersistanceManager() instanceof PersistanceManagerDuringAppRuntime);
	}

	@Test
	public void closeLogsItsStartAndEnd() {
		StringWriter log = new StringWriter();
		// An appender on the logger named shutdown also receives events from its descendants, such
		// as the shutdown.<class name> loggers LoggerUtil hands out, because log4j passes events
		// up to ancestor appenders.
		Logger.getLogger("shutdown").addAppender(new WriterAppender(new SimpleLayout(), log));
		factory.getPersistanceManager().close();
		assertTrue(log.toString().contains("Closing PersistanceManager Started"));
		assertTrue(log.toString().contains("Closing PersistanceManager Finished"));
	}
}
