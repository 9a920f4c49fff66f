/*
 * Cost sub-client type; DataService supplies the type CloudClientImplAdapter matches on.
 */
package com.dorrerio.spi;

public interface CostCloudClient extends DataService {
}
