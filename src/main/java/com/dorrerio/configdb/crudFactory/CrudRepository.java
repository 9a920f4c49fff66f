package com.dorrerio.configdb.crudFactory;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Document calls on the config database. A null dbName means the configured database. Documents
 * come back as MongoDB extended JSON, so an ObjectId _id reads {"$oid": ...}. A failure answers
 * {"status": false, "msg": ...}, as the one element of the array for the finds.
 */
public interface CrudRepository {

	JSONArray find(String collectionName, String dbName);

	JSONObject findById(String collectionName, String id, String dbName);

	JSONArray findByFilter(String collectionName, String filterJson, String dbName);

	/**
	 * The reply holds the new document's "_id".
	 */
	JSONObject insert(String collectionName, String documentJson, String dbName);

	/**
	 * Updates every document matching filter. An update without operators sets its fields.
	 */
	JSONObject update(String collectionName, String dbName, JSONObject filter, JSONObject update);

	/**
	 * Sets the fields of documentJson on the document with this _id.
	 */
	JSONObject update(String collectionName, String id, String documentJson, String dbName);

}
