/*
 * Operation kinds; Example passes CREATE when authenticating each source.
 */
package com.dorrerio.common.constant;

public enum OperationType {
	CREATE,
	UPDATE,
	DELETE,
	NOOP,
	UNKNOWN
}
