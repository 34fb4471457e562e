package com.torretix.products.gateway.event.persistance;

/**
 * Marks the persistence managers.
 */
public interface PersistanceListener {
}
