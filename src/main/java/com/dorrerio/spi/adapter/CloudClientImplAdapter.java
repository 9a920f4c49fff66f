package com.dorrerio.spi.adapter;

import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.DataService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.reflections.Reflections;

/**
 * Finds a cloud client's sub-client: a concrete implementation of the asked type under
 * com.dorrerio, built through its public constructor that takes the client, whose data source
 * type is the client's.
 */
public class CloudClientImplAdapter {

	private static Logger log = LogManager.getLogger(CloudClientImplAdapter.class);

	// Scanned once when the class loads, as CloudConnectionFactory does for DataSource classes.
	private static final Reflections reflections = new Reflections("com.dorrerio");

	/**
	 * Returns null when no implementation serves dataSourceType; the caller retries on its next
	 * call.
	 */
	public static Object getCloudClientImpl(CloudClient client, Class<?> type, DataSourceType dataSourceType) {
		for (Class<?> cls : reflections.getSubTypesOf(type)) {
			if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers())) {
				continue;
			}
			for (Constructor<?> constructor : cls.getConstructors()) {
				Class<?>[] params = constructor.getParameterTypes();
				if (params.length != 1 || !params[0].isInstance(client)) {
					continue;
				}
				try {
					Object impl = constructor.newInstance(client);
					if (impl instanceof DataService && ((DataService) impl).getDataSourceType() == dataSourceType) {
						return impl;
					}
				} catch (Exception e) {
					log.error("Failed to create {} for {}: {}", cls.getSimpleName(), dataSourceType, e.getMessage(), e);
				}
			}
		}
		log.error("No {} implementation found for type: {}", type.getSimpleName(), dataSourceType);
		return null;
	}

}
