package com.torretix.products.gateway.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The gateway's settings, read once from gateway.properties on the classpath.
 */
public class GatewayConfig {

	private static final String JNDI_INITCTX_FACTORY = "jndi.initctx.factory";

	private static GatewayConfig instance = null;

	private Properties properties = new Properties();

	private GatewayConfig() {
		InputStream in = GatewayConfig.class.getResourceAsStream("/gateway.properties");
		try {
			properties.load(in);
			in.close();
		}
		catch (IOException e) {
			throw new IllegalStateException("Cannot read gateway.properties: " + e);
		}
	}

	/**
	 * Singleton pattern.
	 * 
	 */
	public static synchronized GatewayConfig getInstance() {
		if (instance == null) instance = new GatewayConfig();

		return instance;
	}

	/**
	 * The class name of the JNDI initial context factory.
	 */
	public String getJndiInitCtxFactory() {
		return properties.getProperty(JNDI_INITCTX_FACTORY);
	}

	/**
	 * The environment of the JNDI initial context: all of gateway.properties.
	 */
	public Properties getJndiInitCtxEnv() {
		return properties;
	}
}
