/*
 * Empty class; it declares no fields, constructors or methods.
 */
package com.dorrerio.common.costOptimizationConfig;

public class CostOptimizationConfig {
}
