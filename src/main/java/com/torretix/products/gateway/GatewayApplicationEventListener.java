package com.torretix.products.gateway;

/**
 * Listens to the gateway application's life.
 */
public interface GatewayApplicationEventListener {

	/**
	 * Called once the application is initialized.
	 */
	public void appInitialized(GatewayApplicationEvent event);
}
