package com.torretix.products.gateway.util;

import org.apache.log4j.Logger;

/**
 * Hands out log4j loggers named for their purpose and the class: debug.,
 * startup. or shutdown. followed by the class name.
 */
public class LoggerUtil {

	public static Logger getDebugLogger(Class clazz) {
		return Logger.getLogger("debug." + clazz.getName());
	}

	public static Logger getStartupLogger(Class clazz) {
		return Logger.getLogger("startup." + clazz.getName());
	}

	public static Logger getShutdownLogger(Class clazz) {
		return Logger.getLogger("shutdown." + clazz.getName());
	}
}
