/*
 * Declares the contract for listing a data source's committed use plans and updating one of them
 * by id with a map of field values.
 */
package com.dorrerio.spi.service;

import com.dorrerio.DataSource;
import com.dorrerio.spi.dto.CommittedUsePlan;

import java.util.List;
import java.util.Map;

/**
 * Committed Use Plan API
 */
public interface CommittedUsePlanService
{

	public List<CommittedUsePlan> getCommittedUsePlans(DataSource ds) throws Exception;

	public CommittedUsePlan updateCommittedUsePlan(
			DataSource ds,
			String committedUsePlanId,
			Map<String, Object> updateData) throws Exception;
}
