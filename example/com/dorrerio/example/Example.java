package com.dorrerio.example;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.aws.model.AwsDataSource;
import com.dorrerio.common.constant.DataSourceType;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.common.util.CommonUtil;
import com.dorrerio.scvmm.model.ScvmmDataSource;
import com.dorrerio.spi.aws.client.impl.AwsCloudClientImpl;
import com.dorrerio.spi.dto.ConnectionStatus;
import com.dorrerio.spi.scvmm.client.impl.ScvmmCloudClientImpl;
import com.dorrerio.stubs.CloudWatchStandIn;
import com.dorrerio.stubs.ConfigDbStandIn;
import com.dorrerio.stubs.WinRmStandIn;

import java.io.FileReader;
import java.io.Reader;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

/**
 * Stores the data-source documents of a JSON file in the config database, lists them back and
 * checks each one's connection, all against the stand-ins. Its one argument is the file's path.
 */
public class Example {

	private static final String COLLECTION = "datasources";

	public static void main(String[] args) throws Exception {
		JSONArray documents;
		try (Reader reader = new FileReader(args[0])) {
			documents = (JSONArray) new JSONParser().parse(reader);
		}
		// The config database must be pointed at before CommonUtil loads.
		ConfigDbStandIn.start();
		for (Object document : documents) {
			CommonUtil.insertAndGetId(COLLECTION, document.toString());
		}
		List<CloudDataSource<DataSource>> dataSources = CommonUtil.findAllDataSources(COLLECTION);

		Set<String> keys = dataSources.stream().map(CloudDataSource::getDataSource)
				.filter(AwsDataSource.class::isInstance)
				.map(ds -> ((AwsDataSource) ds).getAwsKey().getAccessKey()).collect(Collectors.toSet());
		CloudWatchStandIn cloudWatch = new CloudWatchStandIn(keys);
		WinRmStandIn winRm = new WinRmStandIn(dataSources.stream().map(CloudDataSource::getDataSource)
				.filter(ScvmmDataSource.class::isInstance).map(ScvmmDataSource.class::cast)
				.collect(Collectors.toMap(ds -> ds.getDomain() + "\\" + ds.getUsername(), ScvmmDataSource::getPassword)));
		try {
			for (CloudDataSource<DataSource> cds : dataSources) {
				DataSource ds = cds.getDataSource();
				if (ds == null) {
					continue; // its data source failed to read; the library has logged why
				}
				ConnectionStatus status = ds.getDataSourceType() == DataSourceType.AWS
						? new AwsCloudClientImpl(ds).authentication(ds, OperationType.CREATE).getConnectionStatus()
						: new ScvmmCloudClientImpl(ds).authentication(ds, OperationType.CREATE).getConnectionStatus();
				System.out.println(cds.getId() + " " + cds.getDataSourceType() + " " + status.getCode() + " " + status.getMsg());
			}
		} finally {
			winRm.stop();
			cloudWatch.stop();
			ConfigDbStandIn.stop();
		}
	}
}
