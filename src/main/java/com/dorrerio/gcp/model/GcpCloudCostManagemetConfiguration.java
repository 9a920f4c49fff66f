/*
 * Empty class; it declares no fields, constructors or methods.
 */
package com.dorrerio.gcp.model;

public class GcpCloudCostManagemetConfiguration {
}
