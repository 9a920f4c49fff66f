/*
 * Stand-in for the MongoDB config database, for tests and the example only: no MongoDB server can
 * be had here. It starts mongo-java-server with its in-memory backend on a free loopback port and
 * points configdb.connectionString at it; call it before CommonUtil loads.
 */
package com.dorrerio.stubs;

import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class ConfigDbStandIn {

	private static MongoServer server;

	/**
	 * Starts the server once per JVM, as the config database is resolved once per JVM.
	 */
	public static synchronized void start() {
		if (server == null) {
			server = new MongoServer(new MemoryBackend());
			server.bind("127.0.0.1", 0);
			System.setProperty(DBManagerFactory.CONNECTION_STRING, server.getConnectionString());
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.shutdownNow();
			server = null;
		}
	}
}
