package com.dorrerio.spi.dto;

import lombok.Data;

/**
 * code is the operation's result code; httpCode the HTTP status it maps to.
 */
@Data
public class ConnectionStatus {

	private String msg;

	private String detailedMsg;

	private int code;

	private int httpCode;

}
