package com.dorrerio.spi;

import com.dorrerio.common.constant.DataSourceType;

/**
 * A data service serves one data source type; CloudClientImplAdapter matches on it.
 */
public interface DataService {

	DataSourceType getDataSourceType();

}
