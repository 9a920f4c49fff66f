package com.dorrerio.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.aws.model.AwsDataSource;
import com.dorrerio.aws.model.AwsKey;
import com.dorrerio.scvmm.model.ScvmmDataSource;
import com.dorrerio.stubs.ConfigDbStandIn;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class CommonUtilTest {

	static {
		ConfigDbStandIn.start();
	}

	/**
	 * Unlike the factory test, the envelope here carries no cloudAccountId.
	 */
	static String document(DataSource ds) {
		return CommonUtil.convertTOJSON(CloudDataSource.builder().dataSourceType(ds.getDataSourceType()).dataSource(ds).build());
	}

	@Test
	void findAllDataSourcesListsStoredSourcesTypedAndLeavesOutUnreadable() {
		AwsDataSource aws = new AwsDataSource();
		aws.setAwsKey(new AwsKey("AKID", "SECRET"));
		aws.setRegions(List.of("us-east-1"));
		ScvmmDataSource scvmm = new ScvmmDataSource();
		scvmm.setHost("vmm.lab");
		String awsId = CommonUtil.insertAndGetId("list", document(aws));
		String scvmmId = CommonUtil.insertAndGetId("list", document(scvmm));
		// AZURE is no DataSourceType constant, so this stored document cannot be read as a typed
		// source.
		CommonUtil.insert("list", "{\"dataSourceType\":\"AZURE\",\"dataSource\":{}}");

		Map<String, DataSource> byId = CommonUtil.findAllDataSources("list").stream()
				.collect(Collectors.toMap(CloudDataSource::getId, CloudDataSource::getDataSource));
		// Only the two readable sources come back, each under the id its insert returned.
		assertEquals(Map.of(awsId, aws, scvmmId, scvmm), byId);
	}

	@Test
	void findAllDataSourcesGivesEmptyListOnErrorReply() {
		// The driver refuses an empty collection name, which the repository answers as an error.
		assertTrue(CommonUtil.findAllDataSources("").isEmpty());
	}

	@Test
	void documentCallsStoreFindAndUpdate() {
		// Relaxed JSON keeps lastImportAt a plain number, so it reads back as 5L.
		String id = CommonUtil.insertAndGetId("docs", "{\"cloudAccountId\":\"a1\",\"lastImportAt\":5}");
		JSONObject inserted = CommonUtil.insert("docs", "{\"cloudAccountId\":\"a2\"}");
		assertEquals(true, inserted.get("status"));

		CloudDataSource<?> found = CommonUtil.findById(CloudDataSource.class, id, "docs");
		assertEquals(id, found.getId());
		assertEquals(5L, found.getLastImportAt());
		// Filtering on cloudAccountId a2 finds the second document, whose id matches the _id the
		// insert returned.
		assertEquals(inserted.get("_id"), CommonUtil.mapJsonArraytoClass(
				CommonUtil.findByFilter("docs", "{\"cloudAccountId\":\"a2\"}"), CloudDataSource.class).get(0).getId());

		assertEquals(true, CommonUtil.update("docs", id, "{\"lastImportAttemptError\":\"timeout\"}").get("status"));
		JSONObject filter = new JSONObject();
		filter.put("cloudAccountId", "a2");
		JSONObject fields = new JSONObject();
		fields.put("lastImportAttemptError", "none");
		// Plain fields are wrapped in $set; only a2 matches the filter, so modifiedCount is 1.
		assertEquals(1L, CommonUtil.update("docs", null, filter, fields).get("modifiedCount"));
		JSONObject operators = new JSONObject();
		operators.put("$set", fields);
		// The empty filter matches both documents; matchedCount is 2 even though a2 already holds
		// "none".
		assertEquals(2L, CommonUtil.update("docs", null, new JSONObject(), operators).get("matchedCount"));

		// A null dbName selects the configured database, whose docs documents come back in
		// insertion order here.
		List<CloudDataSource> all = CommonUtil.mapJsonArraytoClass(CommonUtil.findByFilter("docs", "{}", null), CloudDataSource.class);
		assertEquals(List.of("a1", "a2"), all.stream().map(CloudDataSource::getCloudAccountId).collect(Collectors.toList()));
		// a1's earlier "timeout" was overwritten by the update over all documents.
		assertEquals(List.of("none", "none"), all.stream().map(CloudDataSource::getLastImportAttemptError).collect(Collectors.toList()));
		// A database without this collection yields an empty array, not a failure reply.
		assertTrue(CommonUtil.findByFilter("docs", "{}", "otherdb").isEmpty());
	}

	@Test
	void documentCallsReportFailures() {
		// 24 hex digits, so it is matched as an ObjectId that no document holds.
		String missing = "0123456789abcdef01234567";
		assertNull(CommonUtil.findById(CloudDataSource.class, missing, "docs"));
		assertEquals(false, CommonUtil.update("docs", missing, "{\"cloudAccountId\":\"x\"}").get("status"));
		// A filter that is no JSON yields an array whose one element is the failure object.
		JSONObject reply = (JSONObject) CommonUtil.findByFilter("docs", "{not json").get(0);
		assertEquals(false, reply.get("status"));
		// "[1]" is no JSON object, so the insert fails and insertAndGetId throws.
		assertThrows(RuntimeException.class, () -> CommonUtil.insertAndGetId("docs", "[1]"));

		JSONArray mixed = new JSONArray();
		mixed.add(reply);
		// A failure object, like a null array, maps to an empty list.
		assertTrue(CommonUtil.mapJsonArraytoClass(mixed, CloudDataSource.class).isEmpty());
		assertTrue(CommonUtil.mapJsonArraytoClass(null, CloudDataSource.class).isEmpty());
	}
}
