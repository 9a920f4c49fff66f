package com.dorrerio.common.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.aws.model.AwsCloudCostManagemetConfiguration;
import com.dorrerio.aws.model.AwsCredentialFile;
import com.dorrerio.aws.model.AwsDataSource;
import com.dorrerio.aws.model.AwsKey;
import com.dorrerio.aws.model.AwsProxy;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.util.CommonUtil;
import com.dorrerio.scvmm.model.ScvmmDataSource;
import com.dorrerio.stubs.ConfigDbStandIn;

import java.util.List;

import org.junit.jupiter.api.Test;

class CloudConnectionFactoryTest {

	static {
		ConfigDbStandIn.start();
	}

	/**
	 * Wraps the source in the stored envelope, with account acct-1 and the source's own type.
	 */
	static String write(DataSource ds) {
		return CommonUtil.convertTOJSON(CloudDataSource.builder().cloudAccountId("acct-1")
				.dataSourceType(ds.getDataSourceType()).dataSource(ds).build());
	}

	static void assertReadsBack(DataSource ds) {
		String json = write(ds);
		// Reads the same JSON both ways, by the type named inside it and by an explicitly passed
		// type, and checks each result.
		for (CloudDataSource<DataSource> read : List.of(CloudConnectionFactory.getDataSourceDTO(json),
				CloudConnectionFactory.getDataSourceDTO(ds.getDataSourceType(), json))) {
			assertEquals(ds, read.getDataSource());
			assertEquals(ds.getName(), read.getDataSource().getName());
			assertEquals("acct-1", read.getCloudAccountId());
			assertEquals(ds.getDataSourceType(), read.getDataSourceType());
		}
	}

	@Test
	void awsDocumentReadsBackTyped() {
		AwsDataSource aws = new AwsDataSource();
		aws.setName("aws-main");
		aws.setAwsKey(new AwsKey("AKID", "SECRET"));
		// Set only so the round trip covers every AWS field; nothing opens the credential file
		// here.
		aws.setSelectAuthMechanismOpt("credential_file");
		aws.setCredentialFile(new AwsCredentialFile("prod"));
		aws.setRegions(List.of("us-east-1", "eu-west-1"));
		aws.setProxy(new AwsProxy("proxy.local", 3128, "user", "pass"));
		aws.setAwsCloudCostManagemetConfiguration(new AwsCloudCostManagemetConfiguration("export-bucket"));
		assertReadsBack(aws);
	}

	@Test
	void scvmmDocumentReadsBackTyped() {
		ScvmmDataSource scvmm = new ScvmmDataSource();
		scvmm.setName("scvmm-lab");
		scvmm.setHost("vmm.lab");
		scvmm.setDomain("LAB");
		scvmm.setUsername("admin");
		// A quote and a backslash check that escaping survives writing and reading.
		scvmm.setPassword("p\"w\\d");
		assertReadsBack(scvmm);
	}

	@Test
	void documentWhoseTypeCannotBeReadThrowsNullPointer() {
		// Parsing yields null for a document that is no JSON or names an unknown type.
		assertThrows(NullPointerException.class, () -> CloudConnectionFactory.getDataSourceDTO("{not json"));
		assertThrows(NullPointerException.class,
				() -> CloudConnectionFactory.getDataSourceDTO("{\"dataSourceType\":\"AZURE\",\"dataSource\":{}}"));
	}
}
