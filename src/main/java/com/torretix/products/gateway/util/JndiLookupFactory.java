package com.torretix.products.gateway.util;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Builds the JNDI contexts in which the gateway looks up its resources.
 */
public class JndiLookupFactory {

	/**
	 * Returns an initial context made by the given factory class, with the given environment.
	 */
	public static InitialContext getInitialContext(String factory, Hashtable env)
		throws NamingException
	{
		Hashtable ctxEnv = new Hashtable(env);
		ctxEnv.put(Context.INITIAL_CONTEXT_FACTORY, factory);
		return new InitialContext(ctxEnv);
	}
}
