/*
 * Enum with no constants, so no value of it exists.
 */
package com.dorrerio.common.constant;

public enum MetadataType {
}
