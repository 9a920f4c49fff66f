/*
 * Converts JSON text to and from Java objects and wraps a CRUD repository for find, insert and
 * update calls on named collections. Reads go through mapToGenericReference, which first moves a
 * nested "_id.$oid" value into a top-level "id" field, then binds the tree to either a Class or a
 * TypeReference. Parse failures are logged and give null rather than an exception.
 * findAllDataSources hands each stored document to CloudConnectionFactory, which calls back into
 * this class to deserialize it. The repository is fetched once, when the class is initialized.
 */
package com.dorrerio.common.util;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.common.factory.CloudConnectionFactory;
import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.type.TypeReference;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CommonUtil {
	private final static Logger log = LogManager.getLogger(CommonUtil.class);
	private static final CrudRepository crudRepository = DBManagerFactory.getDBManagerInstance().getRepository();


	private final static ObjectMapper objectMapper = new ObjectMapper();
	private static String workPath = null;

	public static String convertTOJSON(Object object) {
		try {
			// A fresh mapper is built per call so that the non-ASCII escaping and null-field
			// omission apply only to writing and never change the shared mapper used for reads;
			// returns null if serialization fails.
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
			objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
			return objectMapper.writeValueAsString(object);
		} catch (Exception e) {
			log.error("Serialization Exception - {}", e);
		}
		return null;
	}
  
	public static <T> T mapToClass(Class<T> className, String data) {
		return mapToGenericReference(data, className);
	}

	public static <T> T mapToGenericClass(String data, TypeReference<T> typeReference){
		return mapToGenericReference(data, typeReference);
	}

	/**
	 * The reference must be a Class or a TypeReference; any other object falls through every
	 * branch and yields null. Example: {"_id":{"$oid":"abc"},"name":"x"} is bound as
	 * {"name":"x","id":"abc"}.
	 */
	private static <T> T mapToGenericReference(String data, Object reference) {
		try {
			JsonNode rootNode = objectMapper.readTree(data);
			JsonNode idNode = rootNode.path("_id").path("$oid");
			if (!idNode.isMissingNode()) { // If "_id" exists
				// The cast holds because a non-missing "_id.$oid" path can only come from an
				// object root.
				ObjectNode objectNode = (ObjectNode) rootNode;
				objectNode.put("id", idNode.getTextValue()); // Copy "_id.$oid" to "id"
				objectNode.remove("_id"); // Now remove "_id"

				// Convert to target class after transformation
				if (reference instanceof Class) {
					return objectMapper.readValue(objectNode, (Class<T>) reference);
				}else if (reference instanceof TypeReference) {
					return objectMapper.readValue(objectNode, (TypeReference<T>) reference);
				}
			}
			// If "_id" is not present, map directly
			if (reference instanceof Class) {
				return objectMapper.readValue(data, (Class<T>) reference);
			}else if(reference instanceof TypeReference){
				return objectMapper.readValue(data, (TypeReference<T>) reference);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Exception - {}", e);
		}
		// Reached on any caught exception, including malformed JSON, or on an unsupported
		// reference type.
		return null;
	}


	// Find All Documents from a Collection and Convert to Class List
	public static List<CloudDataSource<DataSource>> findAllDataSources(String collectionName) {
		JSONArray responseList = crudRepository.find(collectionName, null);
        // A single-element response may be a status envelope rather than a document; when its
        // status is false the message is logged and an empty list returned, while a lone document
        // with no status field passes through.
        if(responseList.size()==1){
            JSONObject obj = (JSONObject) responseList.get(0);
            if(obj.get("status") != null && !((Boolean) obj.get("status"))) {
				log.info("Unable to process due to {}", obj.get("msg"));
				return Collections.emptyList();
			}
        }
	// Each document is deserialized on its own; one that throws, such as an unsupported data
	// source type, is logged and dropped by the null filter, so the result can be shorter than the
	// response.
	return (List<CloudDataSource<DataSource>>) responseList.stream()
		.map(data -> {
			try {
				// Pass the full cloud CloudDataSource - factory will extract metadata and deserialize properly
				return CloudConnectionFactory.getDataSourceDTO(data.toString());
			} catch (Exception e) {
				log.error("Exception occurred while sending notification: ", e);
				return null;
			}
		})
		.filter(Objects::nonNull)
		.collect(Collectors.toList());
	}
	

	/**
	 * The NS_WDIR system property takes precedence; otherwise a default is chosen from the OS
	 * name, and the first result is cached for later calls.
	 */
	public static String getWorkPath() {
		try {
			if (workPath != null)
				return workPath;

			workPath = System.getProperty("NS_WDIR");
			if (workPath == null) {
				String osname = (System.getProperty("os.name")).trim().toLowerCase();
				if (osname.startsWith("win")) {
					workPath = "C:/home/dorrerio/work";
				} else {
					workPath = "/home/dorrerio/work";
				}
			}
			return workPath;
		} catch (Exception e) {
			return workPath;
		}
	}

	// Convert a List of JSON Documents to a List of Java Objects
	public static <T> List<T> mapJsonArraytoClass(JSONArray responseList, Class<T> className) {
	// A null array gives an empty list, and elements that fail to map are dropped rather than kept
	// as null.
	if (responseList == null) return new ArrayList<>();

	return (List<T>) responseList.stream()
						.map(obj -> mapToClass(className, obj.toString())) // Convert each JSON into an object
						.filter(Objects::nonNull) // Remove null values
						.collect(Collectors.toList());

	}

	// Find a Document by _id and Convert to an Object
	public static <T> T findById(Class<T> className, String _id, String collectionName) {
	// The repository result is turned back into text and parsed; a parse failure returns null.
	return mapToClass(className, crudRepository.findById(collectionName, _id, null).toString());
	}

	// Update the Documents matching the filter
	public static JSONObject update(String collectionName,String dbName , JSONObject filterObj, JSONObject updateObj){
	return crudRepository.update(collectionName, dbName, filterObj, updateObj);
	}

	// Insert a Document
	public static JSONObject insert(String collectionName, String document) {
		return crudRepository.insert(collectionName, document, null);
	}
	
	public static JSONArray findByFilter(String collectionName,  String filterJson) {
	    // This overload passes null as the database name; the three-argument form below lets the
	    // caller choose one.
	    return crudRepository.findByFilter(collectionName, filterJson, null);
	}
	
	public static String insertAndGetId(String collectionName, String document){
	 JSONObject inserted = crudRepository.insert(collectionName, document, null);
	    // Returns the stored _id in its string form; a null insert result or one without _id
	    // raises a RuntimeException instead.
	    if (inserted != null && inserted.containsKey("_id")) {
	        return inserted.get("_id").toString();
	    }
	    throw new RuntimeException("Failed to retrieve _id from inserted document");
	}

	public static JSONArray findByFilter(String collectionName, String filter, String db_name){
		return crudRepository.findByFilter(collectionName, filter, db_name);
	}


	public static JSONObject update(String collectionName, String _id, String document){
		return crudRepository.update(collectionName, _id, document, null);
	}
}
