package com.dorrerio.spi.service;

import com.dorrerio.ccm.model.CloudResource;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Service to evaluate whether a VM is eligible for spot instances based on
 * various factors.
 */
public interface VMEvaluationService
{
	// Logger instance for logging service activities
	Logger logger = Logger.getLogger(VMEvaluationService.class.getName());

	/**
	 * Check if a particular virtual machine is eligible for spot instances.
	 *
	 * @param vm The virtual machine metadata
	 * @return True if the virtual machine is eligible for spot instances, False otherwise.
	 */
	public boolean isSpotEligible(CloudResource vm);

	/**
	 * Assess whether the instance holds long-term or persistent state data.
	 *
	 * @param vm Virtual machine instance to be evaluated.
	 * @return True if the instance is deemed stateful, False otherwise.
	 */
	public boolean isStateful(CloudResource vm);

	/**
	 * Assess whether the instance is deployed with redundancy.
	 *
	 * @param vm Virtual machine instance to be assessed.
	 * @return True if the instance has redundancy, False otherwise.
	 */
	public boolean hasRedundancy(CloudResource vm);

	/**
	 * Estimates the probability of a spot interruption based on historical data.
	 * 
	 * @param vm Virtual machine instance.
	 * @return Estimated interruption risk.
	 */
	public double getHistoricalInterruptionRisk(CloudResource vm);

	/**
	 * Fetches spot price information for an instance type.
	 *
	 * @param instanceType       The type of instance.
	 * @param region             The region.
	 * @param productDescription Operating system and licensing info.
	 * @param availabilityZone   The specific availability zone.
	 * @return A Map containing the spot price information.
	 */
	public Map<String, Object> getSpotPricePerHour(
			String instanceType,
			String region,
			String productDescription,
			String availabilityZone) throws IOException;
}
