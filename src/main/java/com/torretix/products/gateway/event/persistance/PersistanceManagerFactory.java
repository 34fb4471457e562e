package com.torretix.products.gateway.event.persistance;

import com.torretix.products.gateway.GatewayApplicationEvent;
import com.torretix.products.gateway.GatewayApplicationEventListener;

public class PersistanceManagerFactory implements GatewayApplicationEventListener {
	
	private static PersistanceManagerFactory instance = null;
	
	private boolean appInitialized = false;

	private PersistanceManagerFactory() {
		appInitialized = false;
	}
	
	/**
	 * Singleton pattern.
	 * 
	 */
	public static synchronized PersistanceManagerFactory getInstance() {
		if (instance == null) instance = new PersistanceManagerFactory();
		
		return instance;
	}
	
	/**
	 * Marks the application as initialized.
	 */
	public void appInitialized(GatewayApplicationEvent event) {
		// Nothing in this class resets the flag, so from here on every call gets the runtime
		// manager.
		appInitialized = true;
	}
	
	/**
	 * Return the singleton instance of <code>PersistanceManager</code> that is appropriate to application - 
	 * Gateway initialization or runtime stage.
	 */
	public synchronized PersistanceManager getPersistanceManager() {
		// Before initialization this is the init manager, whose writes mostly do not persist.
		if (appInitialized) return PersistanceManagerDuringAppRuntime.getInstance();
		else return PersistanceManagerDuringAppInit.getInstance();
	}

}
