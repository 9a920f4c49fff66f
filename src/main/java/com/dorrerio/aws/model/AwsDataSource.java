/*
 * AWS kind of DataSource, with accessors from Lombok; equality also compares the fields it
 * inherits from DataSource. The three overrides fix its type, provider and namespace to AWS,
 * whatever the stored document says.
 */
package com.dorrerio.aws.model;

import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * selectAuthMechanismOpt "credential_file" reads the key from credentialFile; any other value
 * uses awsKey as it is.
 */
@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
public class AwsDataSource extends DataSource {

	private AwsKey awsKey;

	private String selectAuthMechanismOpt;

	private AwsCredentialFile credentialFile;

	/**
	 * Region names as plain strings, e.g. us-east-1 and eu-west-1 in the tests.
	 */
	private List<String> regions;

	private AwsProxy proxy;

	@Override
	public DataSourceType getDataSourceType() {
		return DataSourceType.AWS;
	}

	@Override
	public String getProvider() {
		return DataSourceType.AWS.name();
	}

	@Override
	public String getNamespace() {
		return "AWS";
	}

}
