/*
 * Drives the AWS cloud client against local servers: a CloudWatch server that accepts two access
 * key ids, and an in-memory config database. Each test builds a data source, runs authentication
 * with an operation type, and checks the returned status code and message. It also checks the
 * client's cached per-region clients. Setup writes two credential files, one inside the work
 * path's .aws directory and one beside it, to test which files may supply the key.
 */
package com.dorrerio.spi.aws.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.aws.model.AwsCredentialFile;
import com.dorrerio.aws.model.AwsDataSource;
import com.dorrerio.aws.model.AwsKey;
import com.dorrerio.aws.model.AwsProxy;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.common.util.CommonUtil;
import com.dorrerio.spi.aws.client.impl.AwsCloudClientImpl;
import com.dorrerio.spi.dto.ConnectionStatus;
import com.dorrerio.stubs.CloudWatchStandIn;
import com.dorrerio.stubs.ConfigDbStandIn;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import software.amazon.awssdk.services.cloudwatch.CloudWatchAsyncClient;

class AwsCloudClientImplTest {

	static {
		// This runs when the class is initialized, ahead of start(), so the config database
		// connection string is set before CommonUtil is first used there.
		ConfigDbStandIn.start();
	}

	static CloudWatchStandIn cloudWatch;

	@BeforeAll
	static void start() throws Exception {
		// Only these two key ids get a ListMetrics answer, and any other, such as AKIDBAD below,
		// gets 403. The constructor also points the SDK at this server through aws.endpointUrl.
		cloudWatch = new CloudWatchStandIn(Set.of("AKIDGOOD", "AKIDFILE"));
		// An existing NS_WDIR is kept; otherwise a fresh temp directory is set before getWorkPath
		// is called.
		if (System.getProperty("NS_WDIR") == null) {
			System.setProperty("NS_WDIR", Files.createTempDirectory("nswdir").toString());
		}
		Path aws = Files.createDirectories(Path.of(CommonUtil.getWorkPath(), ".aws"));
		Files.writeString(aws.resolve("prod"), "aws_access_key_id=AKIDFILE\naws_secret_access_key=filesecret\n");
		// Written one level above .aws and holding the accepted AKIDGOOD key, so only a read
		// through ../outside could make it count.
		Files.writeString(aws.getParent().resolve("outside"), "aws_access_key_id=AKIDGOOD\naws_secret_access_key=s\n");
	}

	@AfterAll
	static void stop() {
		cloudWatch.stop();
	}

	/**
	 * Builds an access-key data source with secret "secret". With no regions given the list is
	 * empty, which CREATE rejects with 400.
	 */
	static AwsDataSource dataSource(String accessKey, String... regions) {
		AwsDataSource ds = new AwsDataSource();
		ds.setName("aws-main");
		ds.setSelectAuthMechanismOpt("access_key");
		ds.setAwsKey(new AwsKey(accessKey, "secret"));
		ds.setRegions(List.of(regions));
		return ds;
	}

	/**
	 * The data source passed here is what authentication checks, even when it differs from the one
	 * the client was built with.
	 */
	static ConnectionStatus run(AwsCloudClientImpl client, AwsDataSource ds, OperationType op) {
		return client.authentication(ds, op).getConnectionStatus();
	}

	@Test
	void connectionLifecycle() {
		AwsDataSource ds = dataSource("AKIDGOOD", "us-east-1", "eu-west-1");
		ds.setProxy(new AwsProxy("proxy.lab", 3128, "user", "pass"));
		AwsCloudClientImpl client = new AwsCloudClientImpl(ds);

		ConnectionStatus created = run(client, ds, OperationType.CREATE);
		assertEquals(201, created.getCode());
		assertEquals("AWS connection established.", created.getMsg());
		assertEquals(Set.of("us-east-1", "eu-west-1"), client.getCloudWatchMap().keySet());

		Object sts = client.getSTS();
		ConnectionStatus updated = run(client, ds, OperationType.UPDATE);
		assertEquals(201, updated.getCode());
		assertEquals("AWS connection Updated.", updated.getMsg());
		// UPDATE rebuilds STS, so the earlier instance is replaced.
		assertNotSame(sts, client.getSTS());

		CloudWatchAsyncClient live = client.getCloudWatch("eu-west-1");
		assertEquals(201, run(client, ds, OperationType.NOOP).getCode());
		// NOOP keeps the live CloudWatch client for a region instead of replacing it.
		assertSame(live, client.getCloudWatchMap().get("eu-west-1"));

		ConnectionStatus deleted = run(client, ds, OperationType.DELETE);
		assertEquals(200, deleted.getCode());
		assertEquals("AWS connection Closed.", deleted.getMsg());
		assertTrue(client.getCloudWatchMap().isEmpty());
	}

	@Test
	void refusedKeyMissingRegionsAndUnknownOperation() {
		AwsDataSource refused = dataSource("AKIDBAD", "us-east-1");
		AwsCloudClientImpl client = new AwsCloudClientImpl(refused);
		// The server answers 403 for AKIDBAD, which comes back as 401, and no CloudWatch client is
		// kept.
		assertEquals(401, run(client, refused, OperationType.CREATE).getCode());
		assertTrue(client.getCloudWatchMap().isEmpty());

		// A client whose probe fails is closed as it is dropped.
		boolean[] closed = {false};
		// The proxy answers close by setting the flag and answers every other call with a failed
		// future, so the NOOP check fails without reaching the server.
		client.getCloudWatchMap().put("us-east-1", (CloudWatchAsyncClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {CloudWatchAsyncClient.class}, (proxy, method, args) -> method.getName().equals("close")
						? closed[0] = true : CompletableFuture.failedFuture(new IllegalStateException("refused"))));
		assertEquals(401, run(client, refused, OperationType.NOOP).getCode());
		assertTrue(closed[0]);

		AwsDataSource noRegions = dataSource("AKIDGOOD");
		assertEquals(400, run(client, noRegions, OperationType.CREATE).getCode());
		// UNKNOWN is refused with 400 even with an accepted key and a region.
		assertEquals(400, run(client, dataSource("AKIDGOOD", "us-east-1"), OperationType.UNKNOWN).getCode());
	}

	@Test
	void credentialFileSuppliesTheKey() {
		// No key is set, so it must come from .aws/prod, whose AKIDFILE id the server accepts.
		AwsDataSource ds = dataSource(null, "us-east-1");
		ds.setSelectAuthMechanismOpt("credential_file");
		ds.setCredentialFile(new AwsCredentialFile("prod"));
		AwsCloudClientImpl client = new AwsCloudClientImpl(ds);
		assertEquals(201, run(client, ds, OperationType.CREATE).getCode());
		assertEquals(new AwsKey("AKIDFILE", "filesecret"), client.getAwsDataSource().getAwsKey());
	}

	@Test
	void credentialFileOutsideAwsDirectoryIsRefused() {
		AwsDataSource ds = dataSource("AKIDGOOD", "us-east-1");
		ds.setSelectAuthMechanismOpt("credential_file");
		// The path climbs out of .aws to a file holding the accepted AKIDGOOD key, and the data
		// source starts with that key too. The 500 therefore comes from refusing the file itself.
		ds.setCredentialFile(new AwsCredentialFile("../outside"));
		AwsCloudClientImpl client = new AwsCloudClientImpl(ds);
		// The key is replaced by an empty one, and building the client with it fails the call.
		assertEquals(500, run(client, ds, OperationType.CREATE).getCode());
		assertNull(client.getAwsDataSource().getAwsKey().getAccessKey());
		assertTrue(client.getCloudWatchMap().isEmpty());
	}

	@Test
	void perRegionGettersBuildOneClientPerServiceAndRegion() {
		AwsCloudClientImpl client = new AwsCloudClientImpl(dataSource("AKIDGOOD"));
		// With no regions on the data source, the getters without a region use us-east-1. Each
		// service caches one client per region.
		assertSame(client.getEC2("us-east-1"), client.getEC2());
		assertNotSame(client.getEC2("us-east-1"), client.getEC2("eu-west-1"));
		assertSame(client.getS3("eu-west-1"), client.getS3("eu-west-1"));
		assertNotSame(client.getS3("eu-west-1"), client.getS3("us-west-2"));
		assertSame(client.getV2Ec2Client("eu-west-1"), client.getV2Ec2Client("eu-west-1"));
		assertNotSame(client.getV2Ec2Client("eu-west-1"), client.getV2Ec2Client("us-east-1"));
		// getCloudWatch() with no region fills the map's us-east-1 entry.
		assertSame(client.getCloudWatch(), client.getCloudWatchMap().get("us-east-1"));
		assertSame(client.getRoute53(), client.getRoute53());
	}
}
