/*
 * Empty class; it carries no state and no behaviour.
 */
package com.dorrerio.spi.dto;

public class GetMetricDataResponseDTO {
}
