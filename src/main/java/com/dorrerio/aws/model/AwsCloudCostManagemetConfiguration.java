/*
 * Lombok value holder with one export bucket name; the AWS test attaches it to an AWS data source.
 */
package com.dorrerio.aws.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class AwsCloudCostManagemetConfiguration {

	private String exportAWSS3BucketName;

}
