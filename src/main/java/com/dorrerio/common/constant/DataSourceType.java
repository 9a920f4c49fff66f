/*
 * The two data source kinds; each DataSource subclass here returns one.
 */
package com.dorrerio.common.constant;

public enum DataSourceType {
	AWS,
	SCVMM
}
