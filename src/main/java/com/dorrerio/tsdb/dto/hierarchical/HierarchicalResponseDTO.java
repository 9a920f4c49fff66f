/*
 * Empty class; it declares no fields, constructors or methods.
 */
package com.dorrerio.tsdb.dto.hierarchical;

public class HierarchicalResponseDTO {
}
