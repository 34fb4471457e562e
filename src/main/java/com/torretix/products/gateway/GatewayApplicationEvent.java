package com.torretix.products.gateway;

import java.util.EventObject;

/**
 * Tells a <code>GatewayApplicationEventListener</code> of a change in the application's life.
 */
public class GatewayApplicationEvent extends EventObject {

	public GatewayApplicationEvent(Object source) {
		super(source);
	}
}
