/*
 * Empty class; it carries no state and no behaviour.
 */
package com.dorrerio.tsdb.dto.hierarchical;

public class HierarchicalRequestDTO {
}
