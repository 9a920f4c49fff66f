package com.dorrerio.aws.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A credentials file under the work path's .aws directory.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class AwsCredentialFile {

	private String fileName;

}
