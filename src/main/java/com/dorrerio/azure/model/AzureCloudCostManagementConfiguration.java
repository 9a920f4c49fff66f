/*
 * Empty class: it declares no fields, constructors or methods.
 */
package com.dorrerio.azure.model;

public class AzureCloudCostManagementConfiguration {
}
