/*
 * One tag key, such as region, app or tier in the tests.
 */
package com.dorrerio.tsdb.dto.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class SubjectTags {

	private String key;

}
