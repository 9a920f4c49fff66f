package com.dorrerio.spi.service;

import com.dorrerio.ccm.model.CloudResource;
import com.dorrerio.spi.DataService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Cost Saving Service.
 *
 * <p>Covers discover_* methods, snapshot/disk helpers, pricing
 * <b>and</b> committed-use methods (via {@link CommittedUsePlanService}
 * and {@link CommittedUseReportService}).</p>
 */
public interface CostSavingService extends DataService, CommittedUsePlanService, CommittedUseReportService {

	// ---- Compute / Storage discovery ----

	List<CloudResource> discover_volumes();

	List<CloudResource> discover_instances();

	List<CloudResource> discover_snapshots();

	List<CloudResource> discover_ip_addresses();

	List<CloudResource> discover_buckets();

	// ---- RDS discovery ----

	List<CloudResource> discover_rds_instances();

	List<CloudResource> discover_rds_snapshots();

	// ---- Helpers ----

	Map<String, String> getSnapshotToAmiIdMap(String partition);

	PricingService getPricingService();

	List<String> getDiskList();

	List<String> getVolumeIds(String instanceId);

	/**
	 * Lists the discovery methods by their exact names. Only the five compute and storage methods
	 * are included, and the two RDS methods are left out. Implementors that want them listed must
	 * override this.
	 */
	default List<String> getMethodList() {
		return Arrays.asList("discover_volumes", 
							 "discover_instances",
							 "discover_snapshots",
							 "discover_ip_addresses",
							 "discover_buckets");
	}
}
