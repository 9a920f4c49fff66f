package com.dorrerio.spi.service;

import com.dorrerio.CloudDataSource;
import com.dorrerio.ccm.model.PricingAttr;
import com.dorrerio.ccm.model.PricingDocument;
import com.dorrerio.common.constant.DataSourceType;

import java.util.List;
import java.util.Map;

/**
 * Pricing service.
 */
public interface PricingService {

	/**
	 * Returns the data source type this service handles.
	 */
	DataSourceType getDataSourceType();

	/**
	 * Fetches pricing data for the given data source and returns the pricing documents.
	 *
	 * @param dataSource CloudDataSource containing account and credentials
	 * @param pricingAttr PricingAttr with fetch parameters
	 * @param productCode Product code
	 * @param console Dashboard/console identifier
	 * @param target Pricing target
	 * @param currency Currency code
	 * @param extraParameters Additional provider-specific parameters
	 * @return List of pricing documents
	 * @throws Exception if fetching or storing the pricing data fails
	 */
	List<PricingDocument> fetchAndUpdatePricingData(CloudDataSource<?> dataSource, PricingAttr pricingAttr, String productCode, String console, String target, String currency, Map<String, Object> extraParameters) throws Exception;
}
