/*
 * Runs each CrudRepository call against a MongoClient, turning driver documents into json-simple
 * objects by writing relaxed extended JSON and parsing it back. Driver and parse errors are
 * caught, either in call() or in the matching try block of findByFilter, logged with their stack
 * trace and returned as a status-false reply instead of being thrown. Write replies carry status
 * true plus the new _id or the matched and modified counts.
 */
package com.dorrerio.configdb.crudFactory;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * CrudRepository over the MongoDB sync driver.
 */
public class MongoCrudRepository implements CrudRepository {

	private static final Logger log = LogManager.getLogger(MongoCrudRepository.class);

	/**
	 * Relaxed mode writes numbers plainly, so a stored 5 comes back as 5 rather than
	 * {"$numberLong": "5"} and CommonUtilTest reads lastImportAt as 5L; ObjectIds still appear as
	 * {"$oid": ...}.
	 */
	private static final JsonWriterSettings JSON_SETTINGS = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

	private final MongoClient mongoClient;

	/**
	 * Used whenever a call passes a null dbName.
	 */
	private final String defaultDbName;

	public MongoCrudRepository(MongoClient mongoClient, String defaultDbName) {
		this.mongoClient = mongoClient;
		this.defaultDbName = defaultDbName;
	}

	@Override
	public JSONArray find(String collectionName, String dbName) {
		// The filter "{}" matches every document in the collection.
		return findByFilter(collectionName, "{}", dbName);
	}

	@Override
	public JSONObject findById(String collectionName, String id, String dbName) {
		return call(() -> {
			// first() takes the single match, since _id is unique within a collection.
			Document document = collection(collectionName, dbName).find(idFilter(id)).first();
			return document == null ? failure("No document found for id " + id) : toJson(document);
		});
	}

	@Override
	public JSONArray findByFilter(String collectionName, String filterJson, String dbName) {
		// Not routed through call(), because a failed find must answer an array whose one element
		// is the failure object.
		try {
			JSONArray documents = new JSONArray();
			// Document.parse throws for a filter such as "{not json", which lands in the catch
			// below.
			for (Document document : collection(collectionName, dbName).find(Document.parse(filterJson))) {
				documents.add(toJson(document));
			}
			return documents;
		} catch (Exception e) {
			log.error("Config database find failed: {}", e.getMessage(), e);
			JSONArray reply = new JSONArray();
			reply.add(failure(e.getMessage()));
			return reply;
		}
	}

	@Override
	public JSONObject insert(String collectionName, String documentJson, String dbName) {
		return call(() -> {
			// Document.parse throws for JSON that is no object, such as "[1]", which call() turns
			// into a failure reply.
			Document document = Document.parse(documentJson);
			collection(collectionName, dbName).insertOne(document);
			JSONObject reply = success();
			// insertOne gives a document without _id a new ObjectId, so get("_id") is set here;
			// toString yields its 24 hex digits.
			reply.put("_id", document.get("_id").toString());
			return reply;
		});
	}

	@Override
	public JSONObject update(String collectionName, String dbName, JSONObject filter, JSONObject update) {
		return call(() -> {
			Document changes = Document.parse(update.toJSONString());
			// allMatch is true for {"$set": {...}}, which passes through as given; a plain
			// {"lastImportAttemptError": "none"} is wrapped as {"$set": {...}}.
			boolean operators = changes.keySet().stream().allMatch(key -> key.startsWith("$"));
			UpdateResult result = collection(collectionName, dbName).updateMany(
					Document.parse(filter.toJSONString()), operators ? changes : new Document("$set", changes));
			return updated(result);
		});
	}

	@Override
	public JSONObject update(String collectionName, String id, String documentJson, String dbName) {
		return call(() -> {
			Document changes = Document.parse(documentJson);
			// _id is dropped so that $set never tries to change a document's _id, which MongoDB
			// does not allow.
			changes.remove("_id");
			UpdateResult result = collection(collectionName, dbName).updateOne(idFilter(id), new Document("$set", changes));
			// Zero matches means no document has this id, reported as a failure rather than as a
			// success with zero counts.
			return result.getMatchedCount() == 0 ? failure("No document found for id " + id) : updated(result);
		});
	}

	private MongoCollection<Document> collection(String collectionName, String dbName) {
		// A name the driver refuses, such as an empty collection name, throws here, inside each
		// caller's catch.
		return mongoClient.getDatabase(dbName == null ? defaultDbName : dbName).getCollection(collectionName);
	}

	// An id that is no ObjectId is matched as a plain string _id.
	private static Bson idFilter(String id) {
		// For example "0123456789abcdef01234567" is 24 hex digits and becomes an ObjectId, while
		// "abc" stays a string.
		return new Document("_id", ObjectId.isValid(id) ? new ObjectId(id) : id);
	}

	private static JSONObject toJson(Document document) throws Exception {
		// json-simple parses whole numbers as Long and true/false as Boolean, which is what
		// callers compare against.
		return (JSONObject) new JSONParser().parse(document.toJson(JSON_SETTINGS));
	}

	/**
	 * Any exception, a parse error included, is logged and answered with status false and the
	 * exception's message.
	 */
	private static JSONObject call(DbCall call) {
		try {
			return call.get();
		} catch (Exception e) {
			log.error("Config database call failed: {}", e.getMessage(), e);
			return failure(e.getMessage());
		}
	}

	private static JSONObject updated(UpdateResult result) {
		JSONObject reply = success();
		// Counts are longs, so callers compare them with values such as 1L.
		reply.put("matchedCount", result.getMatchedCount());
		reply.put("modifiedCount", result.getModifiedCount());
		return reply;
	}

	private static JSONObject success() {
		JSONObject reply = new JSONObject();
		reply.put("status", true);
		return reply;
	}

	private static JSONObject failure(String msg) {
		JSONObject reply = new JSONObject();
		reply.put("status", false);
		reply.put("msg", msg);
		return reply;
	}

	/**
	 * Like a Supplier, but its body may throw checked exceptions, which call() catches.
	 */
	private interface DbCall {
		JSONObject get() throws Exception;
	}

}
