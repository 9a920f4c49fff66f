/*
 * Generic record that ties a cloud account, an operation type and a data source type to a payload
 * of type T, along with the time of the last import, the last attempt and that attempt's error.
 */
package com.dorrerio;

import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.common.costOptimizationConfig.CostOptimizationConfig;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class CloudDataSource<T> {
	private String id;

	private String cloudAccountId;

	private OperationType operationType;

	private DataSourceType dataSourceType;

	private T dataSource;

	/**
	 * Marked transient, so Java serialization skips it, unlike the boxed Long timestamps below,
	 * which can also be null.
	 */
	private transient long lastImportModifiedAt;

	private Long lastImportAt;

	private Long lastImportAttemptAt;

	private String lastImportAttemptError;

	private CostOptimizationConfig coc;

}
