/*
 * Abstract base for a data source that holds cost-management configuration slots for GCP, AWS and
 * Azure, while each subclass supplies its type, provider and namespace through abstract getters.
 */
package com.dorrerio;

import com.dorrerio.aws.model.AwsCloudCostManagemetConfiguration;
import com.dorrerio.azure.model.AzureCloudCostManagementConfiguration;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.gcp.model.GcpCloudCostManagemetConfiguration;

import org.codehaus.jackson.annotate.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public abstract class DataSource {

    @JsonIgnore
    public abstract DataSourceType getDataSourceType();

    private transient String name;

    private GcpCloudCostManagemetConfiguration gcpCloudCostManagemetConfiguration;

    private AwsCloudCostManagemetConfiguration awsCloudCostManagemetConfiguration;

    private AzureCloudCostManagementConfiguration azureCloudCostManagementConfiguration;

    @JsonIgnore
    public abstract String getProvider();

    @JsonIgnore
    public abstract String getNamespace();

}
