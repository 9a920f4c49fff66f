/*
 * Pins CloudDataSourceUtils' results for fixed inputs: dimension maps keyed by namespace and CPM
 * name, the names of stat and aggregation codes, the expansion of a hierarchy into paths, and the
 * emptiness of nested maps. generateCombinations gets a MetricCloudClient built with
 * java.lang.reflect.Proxy that answers only getRegions and getHierarchyPosting, so any other call
 * on it fails the test.
 */
package com.dorrerio.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.spi.HierarchyPosting;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalNodeDTO;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class CloudDataSourceUtilsTest {

	static final SubjectContext SUBJECTS = new SubjectContext(
			List.of(new SubjectTags("region"), new SubjectTags("app"), new SubjectTags("tier")));

	@Test
	void generateDimMapKeysEachNamespaceByCpmName() {
		// Traced: "A.Region>B.App" splits on '>', and the text after each dot pairs by position
		// with tags region and app; tier has no part and is left out. Keys are namespace-CPMName,
		// and the repeated AWS/EC2 collapses into one key.
		List<MAttrCtx> attrs = List.of(new MAttrCtx("dimensionmap", "A.Region>B.App"), new MAttrCtx("CPMName", "cpu"));
		Map<String, String> dims = Map.of("region", "Region", "app", "App");
		assertEquals(Map.of("AWS/EC2-cpu", dims, "AWS/RDS-cpu", dims),
				CloudDataSourceUtils.generateDimMap(SUBJECTS, attrs, List.of("AWS/EC2", "AWS/RDS", "AWS/EC2")));
	}

	@Test
	void generateDimMapIsEmptyWithoutItsInputs() {
		// The differently cased "DimensionMap" is still read; "NoDot" has no dot, so only
		// region→Region remains.
		List<MAttrCtx> attrs = List.of(new MAttrCtx("DimensionMap", "A.Region>NoDot"), new MAttrCtx("CPMName", "cpu"));
		assertEquals(Map.of("ns-cpu", Map.of("region", "Region")),
				CloudDataSourceUtils.generateDimMap(SUBJECTS, attrs, List.of("ns")));
		// Dropping either attribute, or passing no namespaces, a null context or an empty tag
		// list, each gives an empty map.
		assertTrue(CloudDataSourceUtils.generateDimMap(SUBJECTS, attrs.subList(0, 1), List.of("ns")).isEmpty());
		assertTrue(CloudDataSourceUtils.generateDimMap(SUBJECTS, attrs.subList(1, 2), List.of("ns")).isEmpty());
		assertTrue(CloudDataSourceUtils.generateDimMap(SUBJECTS, attrs, List.of()).isEmpty());
		assertTrue(CloudDataSourceUtils.generateDimMap(null, attrs, List.of("ns")).isEmpty());
		assertTrue(CloudDataSourceUtils.generateDimMap(new SubjectContext(List.of()), attrs, List.of("ns")).isEmpty());
	}

	@Test
	void mapStatsAndAggrTypeNameTheirCodes() {
		// Traced: codes 0 to 8 map in order, 11 is Filter and 13 is Partial, while 9 and -1 fall
		// back to Average.
		assertEquals(List.of("Average", "Minimum", "Maximum", "SampleCount", "SumCount", "SumSquare", "SummaryData",
				"Percentile", "SlabCount", "Filter", "Partial", "Average", "Average", "Minimum"),
				CloudDataSourceUtils.mapStats(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 13, 9, -1, 1 }));
		// 1 is SUM, 2 COUNT and 4 PCT; -1, 3 and 0 all give AVG.
		assertEquals(List.of("AVG", "SUM", "COUNT", "AVG", "PCT", "AVG"), List.of(
				CloudDataSourceUtils.mapAggrType((byte) -1), CloudDataSourceUtils.mapAggrType((byte) 1),
				CloudDataSourceUtils.mapAggrType((byte) 2), CloudDataSourceUtils.mapAggrType((byte) 3),
				CloudDataSourceUtils.mapAggrType((byte) 4), CloudDataSourceUtils.mapAggrType((byte) 0)));
	}

	@Test
	void generateCombinationsGivesEveryRootToLeafPath() {
		// The third tag's level hangs under the first region, as a provider's posting adds it.
		HierarchyPosting posting = (cc, account, ns, nodes, tags, nsList, cpm) -> {
			HierarchicalNodeDTO app = new HierarchicalNodeDTO();
			app.setVector("web-" + tags.get(2).getKey());
			// nodes.get(0) is the account root, and its first subject is the first region.
			nodes.get(0).getSubjects().get(0).setSubjects(new ArrayList<>(List.of(app)));
			return nodes;
		};
		MetricCloudClient cc = (MetricCloudClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MetricCloudClient.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getRegions":
						// Building region names from the arguments shows their order in the
						// expected paths: namespace first, then account.
						return List.of("r1-" + args[0], "r2-" + args[1]);
					case "getHierarchyPosting":
						return posting;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		// Each inner list is one root-to-leaf path: acct→r1-ns→web-tier, and acct→r2-acct, which
		// has no child and so ends at the region.
		assertEquals(List.of(List.of("acct", "r1-ns", "web-tier"), List.of("acct", "r2-acct")),
				CloudDataSourceUtils.generateCombinations(cc, "acct", SUBJECTS.getTags(), "ns", List.of("ns"), "cpu"));
	}

	@Test
	void isCollectionEmptyChecksOnlyTheOuterMaps() {
		ConcurrentHashMap<String, ConcurrentHashMap<String, List<Integer>>> empty = new ConcurrentHashMap<>();
		ConcurrentHashMap<String, ConcurrentHashMap<String, List<Integer>>> holding = new ConcurrentHashMap<>();
		holding.put("us-east-1", new ConcurrentHashMap<>());
		// An empty list counts as empty, as does a list whose outer maps are all empty; a map
		// holding only an empty inner map does not.
		assertTrue(CloudDataSourceUtils.isCollectionEmpty(List.of()));
		assertTrue(CloudDataSourceUtils.isCollectionEmpty(List.of(empty, empty)));
		assertFalse(CloudDataSourceUtils.isCollectionEmpty(List.of(empty, holding)));
	}
}
