package com.dorrerio.tsdb.dto.hierarchical;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One level of a metric hierarchy: metadata names the level, vector is this node's value. The
 * lists start empty, so children can be added to a new node.
 */
@Data
public class HierarchicalNodeDTO {

	private String metadata;

	private String vector;

	private List<String> vectorList = new ArrayList<>();

	private List<HierarchicalNodeDTO> subjects = new ArrayList<>();

}
