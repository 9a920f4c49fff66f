/*
 * Checks how the provider cloud clients hand out cost sub-clients. Each one gives back a cost
 * client of its own data source type, built around itself and returned as the same instance on
 * later calls. Sub-clients with no matching class come back as null. The two nested classes are
 * those cost clients, one per data source type.
 */
package com.dorrerio.spi.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dorrerio.aws.model.AwsDataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.scvmm.model.ScvmmDataSource;
import com.dorrerio.spi.CloudClient;
import com.dorrerio.spi.CostCloudClient;
import com.dorrerio.spi.aws.client.impl.AwsCloudClientImpl;
import com.dorrerio.spi.scvmm.client.impl.ScvmmCloudClientImpl;

import org.junit.jupiter.api.Test;

public class CloudClientImplAdapterTest {

	/** A provider's cost client: built from the cloud client, serving one data source type. */
	public static class AwsCost implements CostCloudClient {
		public final CloudClient client;

		public AwsCost(CloudClient client) {
			this.client = client;
		}

		@Override
		public DataSourceType getDataSourceType() {
			return DataSourceType.AWS;
		}
	}

	/**
	 * Reuses the parent's constructor and client field, and only answers SCVMM instead of AWS.
	 */
	public static class ScvmmCost extends AwsCost {
		public ScvmmCost(CloudClient client) {
			super(client);
		}

		@Override
		public DataSourceType getDataSourceType() {
			return DataSourceType.SCVMM;
		}
	}

	@Test
	void cloudClientsHandOutTheSubClientOfTheirType() {
		AwsCloudClientImpl aws = new AwsCloudClientImpl(new AwsDataSource());
		ScvmmCloudClientImpl scvmm = new ScvmmCloudClientImpl(new ScvmmDataSource());

		CostCloudClient awsCost = aws.getCostCloudClient();
		// The classes are compared exactly rather than with an instance check, because a ScvmmCost
		// is also an AwsCost.
		assertEquals(AwsCost.class, awsCost.getClass());
		assertSame(aws, ((AwsCost) awsCost).client);
		// A second call must return the same object, not build a new one.
		assertSame(awsCost, aws.getCostCloudClient());
		assertSame(scvmm, assertInstanceOf(ScvmmCost.class, scvmm.getCostCloudClient()).client);
	}

	@Test
	void noImplementationGivesNull() {
		AwsCloudClientImpl aws = new AwsCloudClientImpl(new AwsDataSource());
		assertNull(aws.getMetricCloudClient());
		assertNull(aws.getCostSavingCloudClient());
		assertNull(new ScvmmCloudClientImpl(new ScvmmDataSource()).getMetricCloudClient());
	}
}
