/*
 * Runs RUPIClientApp through CommandLauncher, and RUPIClient directly, against an in-process
 * RUPIServer that accepts two records a message. The tests check the printed results and the
 * faults raised. Each test starts a fresh server, so its set of stored ids starts empty.
 */
package uk.ac.ed.epcc.safe.accounting.ogf.rupi;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;

import org.junit.Before;
import org.junit.Test;

import uk.ac.ed.epcc.safe.accounting.ogf.rupi.service.ProcessingFaultMessage;
import uk.ac.ed.epcc.safe.accounting.ogf.rupi.service.RUPIServer;
import uk.ac.ed.epcc.webapp.apps.CommandLauncher;

public class RUPIClientAppTest {
	private final String records = "<UsageRecords xmlns='" + RUPIClient.UR_NS + "'>" + record("r1") + record("r2") + record("r3") + "</UsageRecords>";
	private String url;

	@Before
	public void startService() throws Exception {
		// Port 0 lets the system pick a free port. The limit of 2 makes the three-record set too
		// big for one message unless the client splits it.
		url = "http://localhost:" + RUPIServer.start(0, 2).getAddress().getPort();
	}

	private static String record(String id) {
		return "<u:UsageRecord xmlns:u='" + RUPIClient.UR_NS + "'><u:RecordIdentity u:recordId='" + id + "'/></u:UsageRecord>";
	}

	private static String launch(String args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		// Arguments are split on single spaces, so a temporary path that contains a space would be
		// broken into several arguments.
		CommandLauncher.main((RUPIClientApp.class.getName() + " " + args).split(" "));
		System.setOut(out);
		// Lines beginning with Warning are removed so that the results can be compared exactly.
		return buffer.toString().replaceAll("Warning.*\n", "");
	}

	@Test
	public void help() throws Exception {
		assertTrue(launch("-h").startsWith("Options:\n-h --help\tShow command options\n-f --datafile <value>\t"));
	}

	@Test
	public void publishFile() throws Exception {
		String args = "-t -u " + url + " -f " + Files.write(Files.createTempFile("rupi", ""), records.getBytes());
		assertEquals("r1 SUCCESS\nr2 SUCCESS\nr3 SUCCESS\n", launch(args));
		// The second run on the same server gets DUPLICATE for every id, because the server keeps
		// the ids it has stored.
		assertEquals("r1 DUPLICATE\nr2 DUPLICATE\nr3 DUPLICATE\n", launch(args));
	}

	@Test
	public void publishDirectory() throws Exception {
		Path dir = Files.createTempDirectory("rupi");
		Files.write(dir.resolve("a"), records.getBytes());
		Files.write(dir.resolve("b"), record("r4").getBytes());
		String out = launch("-t -u " + url + " -d " + dir);
		assertTrue(out.contains("Loading file " + dir + "/a\nr1 SUCCESS\nr2 SUCCESS\nr3 SUCCESS\n"));
		// Only containment is checked, so the order in which the two files are handled does not
		// matter.
		assertTrue(out.contains(dir + "/b\nr4 SUCCESS\n"));
	}

	@Test(expected = ProcessingFaultMessage.class)
	public void oneMessageWithoutConstraints() throws Exception {
		// Without transfer constraints, all three records go in one message, over the server's
		// limit of 2. The server's ProcessingFault detail therefore surfaces as
		// ProcessingFaultMessage.
		new RUPIClient(url).publish(records);
	}

	@Test
	public void connectionRefused() throws Exception {
		// Closing the socket right after binding leaves a port with no listener, so the connection
		// should be refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		try {
			new RUPIClient("http://localhost:" + socket.getLocalPort()).publishConstraints();
			fail();
		} catch (RemoteException e) {
			assertTrue(e.getMessage().contains("refused"));
		}
	}
}
