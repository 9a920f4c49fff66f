package com.dorrerio.spi;

import com.dorrerio.common.constant.DataSourceType;

/**
 * A cloud's client, handing out its cost, cost-saving and metric sub-clients.
 */
public interface CloudClient {

	DataSourceType getDataSourceType();

	CostCloudClient getCostCloudClient();

	CostSavingCloudClient getCostSavingCloudClient();

	MetricCloudClient getMetricCloudClient();

}
