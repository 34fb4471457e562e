package com.torretix.products.util.uuid;

import java.util.UUID;

/**
 * A unique id, stored and read back as its string form.
 */
public class Uuid {

	private UUID uuid;

	/**
	 * A new random id.
	 */
	public Uuid() {
		this(UUID.randomUUID());
	}

	private Uuid(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Reads an id back from the string that toString() gave.
	 */
	public static Uuid fromString(String id) {
		return new Uuid(UUID.fromString(id));
	}

	public String toString() {
		return uuid.toString();
	}
}
