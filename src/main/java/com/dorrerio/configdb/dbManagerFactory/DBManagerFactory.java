package com.dorrerio.configdb.dbManagerFactory;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.crudFactory.MongoCrudRepository;
import com.mongodb.client.MongoClients;

import java.io.InputStream;
import java.util.Properties;

/**
 * The one manager of the config database. Its settings come from configdb.properties, each
 * overridable by a system property of the same name. The driver connects on first use, so
 * creating the manager needs no live server.
 */
public class DBManagerFactory {

	public static final String CONNECTION_STRING = "configdb.connectionString";

	public static final String DATABASE = "configdb.database";

	private static DBManagerFactory instance;

	private final CrudRepository repository;

	private DBManagerFactory(Properties settings) {
		repository = new MongoCrudRepository(MongoClients.create(setting(settings, CONNECTION_STRING)),
				setting(settings, DATABASE));
	}

	public static synchronized DBManagerFactory getDBManagerInstance() {
		if (instance == null) {
			Properties settings = new Properties();
			try (InputStream in = DBManagerFactory.class.getResourceAsStream("/configdb.properties")) {
				if (in != null) {
					settings.load(in);
				}
			} catch (Exception e) {
				throw new IllegalStateException("Unable to read configdb.properties", e);
			}
			instance = new DBManagerFactory(settings);
		}
		return instance;
	}

	public CrudRepository getRepository() {
		return repository;
	}

	private static String setting(Properties settings, String name) {
		return System.getProperty(name, settings.getProperty(name));
	}

}
