/*
 * Wraps the ConnectionStatus that Example reads from each authentication call.
 */
package com.dorrerio.spi.dto;

import lombok.Data;

@Data
public class DataSourceOpResponse {

	private ConnectionStatus connectionStatus;

}
