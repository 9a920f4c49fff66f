package com.dorrerio.common.factory;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.util.CommonUtil;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jackson.type.TypeReference;
import org.reflections.Reflections;

/**
 * Maps each DataSourceType to the concrete DataSource class that deserializes its payload. The
 * mapping is built once when the class loads.
 */
public class CloudConnectionFactory {

	private static Logger log = LogManager.getLogger(CloudConnectionFactory.class);

	// Static mapping of DataSourceType to its corresponding DataSource class
	private static final Map<DataSourceType, Class<? extends DataSource>> dataSourceMap = new ConcurrentHashMap<>(); // Thread-safe static map

	// Static initializer to scan for DataSource classes once
	static {
		initializeCloudDataSourceMapping();
	}

	/**
	 * Any concrete DataSource subtype under com.dorrerio is registered. If two classes report the
	 * same type, the one visited later in the unordered scan wins. If the scan fails, the map
	 * stays empty and every typed lookup throws.
	 */
	private static void initializeCloudDataSourceMapping() {
		try {
			// Scan for subclasses of DataSource in the com.dorrerio package
			Reflections reflections = new Reflections("com.dorrerio");
			Set<Class<? extends DataSource>> dataSourceClasses = reflections.getSubTypesOf(DataSource.class);

			// Create instances of each discovered DataSource class and map them by their DataSourceType
			for (Class<? extends DataSource> cls : dataSourceClasses) {
				if (!Modifier.isAbstract(cls.getModifiers())) { // Ignore abstract classes
					DataSourceType dataSourceType = getDataSourceTypeFromClass(cls);
					if (dataSourceType != null) {
						dataSourceMap.put(dataSourceType, cls); // Map DataSourceType to the class
					}
				}
			}

			// Log the registered mappings for debugging purposes
			log.info("Registered DataSource mappings: {}", dataSourceMap);
		} catch (Exception e) {
			log.error("Failed to initialize DataSource mappings: {}", e.getMessage(), e);
		}
	}

	// Static method to instantiate DataSource and get DataSourceType
	private static DataSourceType getDataSourceTypeFromClass(Class<? extends DataSource> cls) {
		try {
			// Requires a no-arg constructor. Classes without one are logged and left unregistered.
			DataSource instance = cls.getDeclaredConstructor().newInstance(); // Create an instance of DataSource
			return instance.getDataSourceType(); // Get and return the DataSourceType
		} catch (Exception e) {
			log.error("Failed to get DataSourceType from class {}: {}", cls.getSimpleName(), e.getMessage(), e);
			return null; // Return null if an error occurs
		}
	}

	public static CloudDataSource<DataSource> getDataSourceDTO(String cloudDataSource) {

		// First pass parses the payload with no target class, only to read its type. If parsing
		// fails this yields null, and the next line throws NullPointerException.
		CloudDataSource<?> cloudDataSourceRef = loadGenericTypeReference(null, cloudDataSource);
		return getDataSourceDTO(cloudDataSourceRef.getDataSourceType(), cloudDataSource);
	}
	public static CloudDataSource<DataSource> getDataSourceDTO(DataSourceType dataSourceType, String cloudDataSource) {
		// Get the mapped class for the given DataSourceType
		Class<? extends DataSource> dataSourceClass = dataSourceMap.get(dataSourceType);
		if (dataSourceClass == null) {
			log.error("No DataSource class found for type: {}", dataSourceType);
			throw new IllegalArgumentException("Unsupported DataSourceType: " + dataSourceType);
		}
		return loadGenericTypeReference(dataSourceClass, cloudDataSource);
	}

	private static <T> CloudDataSource<T> loadGenericTypeReference(Class<? extends DataSource> dataSourceClass, String cloudDataSource){
		// T cannot be resolved at runtime, so the dataSource field is read as untyped JSON
		// structure. A typed second pass follows when a class is given.
		TypeReference<CloudDataSource<T>> typeReference = new TypeReference<CloudDataSource<T>>() {};
		CloudDataSource<T> cloudDataSourceRef = CommonUtil.mapToGenericClass(cloudDataSource, typeReference);
		if(dataSourceClass == null) {
			return cloudDataSourceRef;
		}
		return loadClassGenericTask(dataSourceClass, cloudDataSourceRef);
	}

	private static <T> CloudDataSource<T> loadClassGenericTask(Class<? extends DataSource> dataSourceClass, CloudDataSource<T> request){
		// Round-trips the untyped dataSource through JSON into the concrete class. Null fields are
		// dropped on the way.
		request.setDataSource((T) CommonUtil.mapToClass(dataSourceClass, CommonUtil.convertTOJSON(request.getDataSource())));
		return request;
	}

}
