/*
 * Metric sub-client that adds region listing and the hierarchy posting that extends tag levels.
 */
package com.dorrerio.spi;

import com.dorrerio.spi.service.MetricDataService;

import java.util.List;

public interface MetricCloudClient extends MetricDataService {

	List<String> getRegions(String namespace, String accountName);

	HierarchyPosting getHierarchyPosting();

}
