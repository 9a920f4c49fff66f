/*
 * Ordered subject tags; generateDimMap returns empty for a null or empty list.
 */
package com.dorrerio.tsdb.dto.common;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class SubjectContext {

	private List<SubjectTags> tags;

}
