/*
 * Proxy host, port and login of an AWS data source; the boxed port may stay null.
 */
package com.dorrerio.aws.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class AwsProxy {

	private String proxyhost;

	private Integer proxyPort;

	private String proxyUserName;

	private String proxyPassword;

}
