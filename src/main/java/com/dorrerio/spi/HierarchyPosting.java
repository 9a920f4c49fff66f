package com.dorrerio.spi;

import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalNodeDTO;

import java.util.List;

/**
 * Extends a hierarchy built for the first two tags with the levels of the remaining tags.
 */
public interface HierarchyPosting {

	List<HierarchicalNodeDTO> intersectHierarchyForAdditionalTags(MetricCloudClient cc, String accountName,
			String reqNamespace, List<HierarchicalNodeDTO> nodeList, List<SubjectTags> tags,
			List<String> nameSpaceList, String cpmName);

}
