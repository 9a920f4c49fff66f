/*
 * Cost-saving sub-client type; its methods come from CostSavingService.
 */
package com.dorrerio.spi;

import com.dorrerio.spi.service.CostSavingService;

public interface CostSavingCloudClient extends CostSavingService {
}
