/*
 * Checks SCVMM connection details by running curl as a child process, which sends one
 * NTLM-authenticated WS-Management SOAP request to the host's WinRM port 5985. The curl exit code
 * and output are turned into a ConnectionStatus. authentication decides the outcome, while
 * quoteCurlConfigValue and buildHostnameSoap supply the credential line and request body it hands
 * to curl. authentication works only on the data source passed to it, not the one held in the
 * field.
 */
package com.dorrerio.spi.scvmm.client;

import com.dorrerio.DataSource;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.scvmm.model.ScvmmDataSource;
import com.dorrerio.spi.dto.ConnectionStatus;
import com.dorrerio.spi.dto.DataSourceOpResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScvmmCloudClient {

	private static final Logger logger = LogManager.getLogger(ScvmmCloudClient.class);

	/**
	 * Set once by the constructor and exposed through getScvmmDataSource; authentication does not
	 * read it.
	 */
	protected final ScvmmDataSource scvmmDataSource;

	protected ScvmmCloudClient(ScvmmDataSource scvmmDataSource) {
		this.scvmmDataSource = scvmmDataSource;
	}

	public ScvmmDataSource getScvmmDataSource() {
		return scvmmDataSource;
	}

	/**
	 * The status code is 400 for a non-SCVMM source, and 200 for DELETE (without contacting the
	 * host) or on a zero curl exit. It is 401 on any non-zero exit and 500 if starting or talking
	 * to the process throws.
	 */
	public DataSourceOpResponse authentication(DataSource dataSource, OperationType operationType) {
		DataSourceOpResponse response = new DataSourceOpResponse();
		ConnectionStatus status = new ConnectionStatus();

		if (!(dataSource instanceof ScvmmDataSource)) {
			status.setMsg("Invalid datasource type");
			status.setCode(400);
			response.setConnectionStatus(status);
			return response;
		}

		// The DELETE check comes after the type check, so a DELETE with a wrong source type still
		// gets 400.
		if (operationType == OperationType.DELETE) {
			status.setMsg("SCVMM connection deleted");
			status.setCode(200);
			response.setConnectionStatus(status);
			return response;
		}

		ScvmmDataSource ds = (ScvmmDataSource) dataSource;

		try {
			String endpoint = "http://" + ds.getHost() + ":5985/wsman";
			String username = ds.getDomain() + "\\" + ds.getUsername();

			List<String> command = new ArrayList<>();
			command.add("curl");
			command.add("--silent");
			command.add("--show-error");
			// An HTTP error reply, such as a refused login (401) or a SOAP fault (500), makes curl
			// exit non-zero; the reply body is still written out.
			command.add("--fail-with-body");
			// A host that accepts the connection but never answers is given up after 60 seconds.
			command.add("--max-time");
			command.add("60");
			command.add("--ntlm");
			// --config - makes curl read extra options from its standard input, where the
			// user:password line is written below, so the password is not among the process
			// arguments.
			command.add("--config");
			command.add("-");
			command.add("-H");
			command.add("Content-Type: application/soap+xml;charset=UTF-8");
			command.add("--data");
			command.add(buildHostnameSoap());
			command.add(endpoint);

			logger.info("Executing curl WinRM NTLM request to {}", ds.getHost());

			ProcessBuilder pb = new ProcessBuilder(command);
			// Merging stderr into stdout lets one reader collect both, so curl's --show-error text
			// ends up in the detailed message.
			pb.redirectErrorStream(true);
			Process process = pb.start();

			// Closing the writer ends curl's standard input; curl reads its config from there
			// before sending, so this must finish before the output is read or both sides would
			// wait.
			try (Writer configWriter = new OutputStreamWriter(process.getOutputStream())) {
				// Example: login CORP\bob with password p"w is written as user = "CORP\\bob:p\"w".
				configWriter.write("user = " + quoteCurlConfigValue(username + ":" + ds.getPassword()) + "\n");
				configWriter.flush();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder output = new StringBuilder();
			String line;
			// Reads to end of stream before waitFor so curl is not left blocked on a full output
			// pipe.
			while ((line = reader.readLine()) != null) {
				output.append(line).append("\n");
			}

			int exitCode = process.waitFor();

			if (exitCode == 0) {
				status.setMsg("SCVMM authentication successful");
				status.setDetailedMsg(output.toString().trim());
				status.setCode(200);
			} else {
				status.setMsg("SCVMM authentication failed");
				status.setDetailedMsg(output.toString().trim());
				status.setCode(401);
			}

		} catch (Exception e) {
			logger.error("SCVMM curl authentication error", e);
			status.setMsg("SCVMM connection exception");
			status.setDetailedMsg(e.getMessage());
			status.setCode(500);
		}

		response.setConnectionStatus(status);
		return response;
	}

	/**
	 * Wraps the value in double quotes and backslash-escapes backslash, quote, newline, carriage
	 * return and tab so curl reads it back as one config value; other characters pass through
	 * unchanged.
	 */
	private static String quoteCurlConfigValue(String value) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default: sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/**
	 * Fixed request whose WS-Management Action asks the Windows shell to run the hostname command;
	 * it is the same for every host.
	 */
	private String buildHostnameSoap() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				"<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" "
				+ "xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\" "
				+ "xmlns:p=\"http://schemas.microsoft.com/wbem/wsman/1/windows/shell\">"
				+ "<s:Header>"
				+ "<wsa:Action>http://schemas.microsoft.com/wbem/wsman/1/windows/shell/Command</wsa:Action>"
				+ "</s:Header>"
				+ "<s:Body>"
				+ "<p:CommandLine><p:Command>hostname</p:Command></p:CommandLine>"
				+ "</s:Body>"
				+ "</s:Envelope>";
	}
}
