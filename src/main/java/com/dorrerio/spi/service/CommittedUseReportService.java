/*
 * Declares the contract for fetching committed use reports for a data source between a start and
 * an end time.
 */
package com.dorrerio.spi.service;

import com.dorrerio.DataSource;
import com.dorrerio.spi.dto.CommittedUseReport;

import java.time.Instant;
import java.util.List;

/**
 * Committed Use Report API
 */
public interface CommittedUseReportService
{

	public List<CommittedUseReport> getCommittedUseReports(
			DataSource ds,
			Instant startTime,
			Instant endTime) throws Exception;
}
