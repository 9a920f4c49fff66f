/*
 * Key-value attribute pair; the tests pass entries such as CPMName to generateDimMap.
 */
package com.dorrerio.tsdb.dto.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class MAttrCtx {

	private String key;

	private String value;

}
