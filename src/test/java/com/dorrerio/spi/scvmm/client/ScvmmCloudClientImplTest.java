/*
 * Runs the SCVMM client's authentication against a local WinRM server that checks an NTLM
 * handshake for one account. Status code, message and detail text are checked in five cases: a
 * good login, a wrong password, a host with nothing listening, a DELETE that needs no host, and a
 * data source of another type.
 */
package com.dorrerio.spi.scvmm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.DataSource;
import com.dorrerio.aws.model.AwsDataSource;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.scvmm.model.ScvmmDataSource;
import com.dorrerio.spi.dto.ConnectionStatus;
import com.dorrerio.spi.scvmm.client.impl.ScvmmCloudClientImpl;
import com.dorrerio.stubs.WinRmStandIn;

import java.net.InetAddress;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScvmmCloudClientImplTest {

	// The stand-in listens on the loopback address 127.0.0.1 only, so nothing listens on 127.0.0.2.
	static final String STAND_IN_HOST = "127.0.0.1";
	static final String SILENT_HOST = "127.0.0.2";

	static WinRmStandIn winRm;

	@BeforeAll
	static void start() throws Exception {
		// The password holds a double quote and a backslash, so CREATE passes only if both reach
		// the NTLM exchange unchanged.
		winRm = new WinRmStandIn(Map.of("LAB\\admin", "p\"a\\ss"));
	}

	@AfterAll
	static void stop() {
		winRm.stop();
	}

	static ScvmmDataSource dataSource(String host) {
		ScvmmDataSource ds = new ScvmmDataSource();
		ds.setHost(host);
		ds.setDomain("LAB");
		ds.setUsername("admin");
		ds.setPassword("p\"a\\ss");
		return ds;
	}

	static ConnectionStatus run(DataSource ds, OperationType op) {
		// The client is always built for SILENT_HOST, yet CREATE against STAND_IN_HOST succeeds.
		// The host therefore comes from the data source passed to authentication.
		return new ScvmmCloudClientImpl(dataSource(SILENT_HOST)).authentication(ds, op).getConnectionStatus();
	}

	@Test
	void createAgainstTheHostSucceeds() throws Exception {
		ConnectionStatus status = run(dataSource(STAND_IN_HOST), OperationType.CREATE);
		assertEquals(200, status.getCode());
		assertEquals("SCVMM authentication successful", status.getMsg());
		// The WinRM server replies with this machine's host name as the command output.
		assertTrue(status.getDetailedMsg().contains(InetAddress.getLocalHost().getHostName()), status.getDetailedMsg());
	}

	@Test
	void wrongPasswordFails() {
		ScvmmDataSource ds = dataSource(STAND_IN_HOST);
		ds.setPassword("wrong");
		ConnectionStatus status = run(ds, OperationType.CREATE);
		assertEquals(401, status.getCode());
		assertTrue(status.getDetailedMsg().contains("401"), status.getDetailedMsg());
	}

	@Test
	void hostWhereNothingListensFails() {
		ConnectionStatus status = run(dataSource(SILENT_HOST), OperationType.CREATE);
		assertEquals(401, status.getCode());
		assertEquals("SCVMM authentication failed", status.getMsg());
		// Nothing answers on that address, so the detail is curl's own error text.
		assertTrue(status.getDetailedMsg().startsWith("curl:"), status.getDetailedMsg());
	}

	@Test
	void deleteMakesNoRequestAndOtherTypesAreRefused() {
		// DELETE on the silent host still gives 200, so it contacts no host.
		assertEquals(200, run(dataSource(SILENT_HOST), OperationType.DELETE).getCode());
		assertEquals(400, run(new AwsDataSource(), OperationType.CREATE).getCode());
	}
}
