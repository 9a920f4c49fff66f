/*
 * Binds an SCVMM client to the platform's CloudClient contract and hands out its cost, cost-saving
 * and metric sub-clients. Each sub-client is looked up from CloudClientImplAdapter by interface
 * and the SCVMM data source type on first request and then reused.
 */
package com.dorrerio.spi.scvmm.client.impl;

import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.scvmm.model.ScvmmDataSource;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.CostCloudClient;
import com.dorrerio.spi.CostSavingCloudClient;
import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.spi.adapter.CloudClientImplAdapter;
import com.dorrerio.spi.scvmm.client.ScvmmCloudClient;

public class ScvmmCloudClientImpl extends ScvmmCloudClient implements CloudClient {

	private volatile CostCloudClient costCloudClient;
	private volatile CostSavingCloudClient costSavingCloudClient;
	private volatile MetricCloudClient metricCloudClient;

	/**
	 * Throws ClassCastException unless the source is a ScvmmDataSource.
	 */
	public ScvmmCloudClientImpl(DataSource dataSource) {
		super((ScvmmDataSource) dataSource);
	}

	@Override
	public DataSourceType getDataSourceType() {
		return DataSourceType.SCVMM;
	}

	@Override
	public CostCloudClient getCostCloudClient() {
		// Double-checked locking: the volatile field lets the unlocked read see a fully set value,
		// and the second check inside the lock stops two threads from both calling the adapter. If
		// the adapter returns null the field stays null, and the next call looks it up again.
		if (costCloudClient == null) {
			synchronized (this) {
				if (costCloudClient == null) {
					costCloudClient = (CostCloudClient) CloudClientImplAdapter.getCloudClientImpl(
							this,
							CostCloudClient.class,
							getDataSourceType());
				}
			}
		}
		return costCloudClient;
	}

	@Override
	public CostSavingCloudClient getCostSavingCloudClient() {
		if (costSavingCloudClient == null) {
			synchronized (this) {
				if (costSavingCloudClient == null) {
					costSavingCloudClient = (CostSavingCloudClient) CloudClientImplAdapter.getCloudClientImpl(
							this,
							CostSavingCloudClient.class,
							getDataSourceType());
				}
			}
		}
		return costSavingCloudClient;
	}

	@Override
	public MetricCloudClient getMetricCloudClient() {
		if (metricCloudClient == null) {
			synchronized (this) {
				if (metricCloudClient == null) {
					metricCloudClient = (MetricCloudClient) CloudClientImplAdapter.getCloudClientImpl(
							this,
							MetricCloudClient.class,
							getDataSourceType());
				}
			}
		}
		return metricCloudClient;
	}
}
