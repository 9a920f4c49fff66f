/*
 * Access and secret key pair; Example collects the access keys for CloudWatchStandIn.
 */
package com.dorrerio.aws.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class AwsKey {

	private String accessKey;

	private String secretKey;

}
