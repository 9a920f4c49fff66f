/*
 * SCVMM kind of DataSource, holding a WinRM host and a domain login. Lombok equality includes the
 * inherited fields, and the overrides fix type, provider and namespace to SCVMM.
 */
package com.dorrerio.scvmm.model;

import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * host is reached over WinRM; the user signs in as domain\\username.
 */
@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
public class ScvmmDataSource extends DataSource {

	private String host;

	private String domain;

	private String username;

	private String password;

	@Override
	public DataSourceType getDataSourceType() {
		return DataSourceType.SCVMM;
	}

	@Override
	public String getProvider() {
		return DataSourceType.SCVMM.name();
	}

	@Override
	public String getNamespace() {
		return "SCVMM";
	}

}
