/*
 * Declares the contract for metric queries against a data source: browsing the metric hierarchy,
 * and fetching data points either by request DTO or by explicit namespace, time range, subjects,
 * metrics and filters. It also covers reading cloud metadata and tag keys and values.
 */
package com.dorrerio.spi.service;

import com.dorrerio.common.constant.MetadataType;
import com.dorrerio.spi.DataService;
import com.dorrerio.spi.dto.GetMetricDataResponseDTO;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalRequestDTO;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalResponseDTO;

import java.util.List;
import java.util.Map;

/**
 * Metric data retrieval service contract.
 */
public interface MetricDataService extends DataService {

	HierarchicalResponseDTO getMetricHierarchy(HierarchicalRequestDTO request);

	DataResponseDTO getMetricsData(DataContextRequestDTO request);

	/**
	 * Unlike the DTO overload above, this one returns a GetMetricDataResponseDTO rather than a
	 * DataResponseDTO.
	 */
	GetMetricDataResponseDTO getMetricsData(String namespace,
			long startTimeSeconds, // Start time in seconds
			long endTimeSeconds, // End time in seconds
			int periodSeconds, // Period in seconds

			List<List<SubjectTags>> subjectTags,

			List<String> metrics,

			String statistics,

			String unit,

			Map<String, String> filters, Map<String, Object> extraParameters);

	Map<String, Object> getCloudMetadata(MetadataType metadataType);

	List<String> getTagKeys(List<MAttrCtx> attrContexts);

	List<String> getTagValues(List<MAttrCtx> attrContexts, String tagKey);
}
