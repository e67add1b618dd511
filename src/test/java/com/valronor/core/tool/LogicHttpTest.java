/*
 * Checks LogicHttp against the test servers. SetPara picks the method before each Send or
 * DownLoadFile, and mRespond records how the last call ended: OK, REST or FAIL. Pages come from
 * PushHost's folder under PICTURES and posts go to the log server, both reached through the proxy
 * that PushHost sets up. A FixedAnswerServer supplies a fixed error code.
 */
package com.valronor.core.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valronor.push.FixedAnswerServer;
import com.valronor.push.PushHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogicHttpTest {

	private PushHost host;
	private LogicHttp http;

	@Before
	public void setUp() throws Exception {
		host = new PushHost();
		http = new LogicHttp(host.app);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void sendGetsAndPostsTheBody() throws Exception {
		Files.write(new File(host.folder, "page.txt").toPath(), "hello\nworld".getBytes("UTF-8"));
		http.SetPara("GET");
		// The body comes back with its line break dropped, so hello and world are joined.
		assertEquals("helloworld", http.Send(PushHost.PICTURES + "page.txt", null));
		assertEquals(LogicHttp.RESPOND.OK, http.mRespond);

		http.SetPara("POST");
		// A post to the log server's path is answered SUCCESS, and the server keeps the posted
		// record, so its fields can be read back below.
		assertEquals("SUCCESS", http.Send("http://logs.example:8061/logserver/3gjyz", "{\"data\":[{\"Pushid\":\"1\",\"Title\":\"推送\"}]}"));
		assertEquals(LogicHttp.RESPOND.OK, http.mRespond);
		assertEquals("1", host.server.getEvents().get(0).getString("Pushid"));
		assertEquals("推送", host.server.getEvents().get(0).getString("Title"));
	}

	@Test
	public void serverErrorGivesRestAfterThreeTriesAndUnknownMethodFails() throws Exception {
		FixedAnswerServer failing = new FixedAnswerServer();
		failing.code = 500;
		try {
			http.SetPara("GET");
			// A 500 answer makes Send try three times in all and then return null with REST.
			assertNull(http.Send(failing.url(), null));
			assertEquals(LogicHttp.RESPOND.REST, http.mRespond);
			assertEquals(3, failing.bodies.size());

			// An unknown method fails at once, since the server still holds only three requests.
			http.SetPara("DELETE");
			assertNull(http.Send(failing.url(), null));
			assertEquals(LogicHttp.RESPOND.FAIL, http.mRespond);
			assertEquals(3, failing.bodies.size());
		} finally {
			failing.stop();
		}
	}

	@Test
	public void malformedAddressFailsWithoutThrowing() throws Exception {
		http.SetPara("GET");
		// A bad or null address gives null and FAIL instead of throwing.
		assertNull(http.Send("no address", null));
		assertEquals(LogicHttp.RESPOND.FAIL, http.mRespond);
		http.SetPara("POST");
		assertNull(http.Send(null, "{}"));
		assertEquals(LogicHttp.RESPOND.FAIL, http.mRespond);
		assertFalse(http.DownLoadFile("no address", new File(host.folder, "none.bin"), 0));
	}

	@Test
	public void downLoadFileResumesWithRangeAndFailsOnMissingFile() throws Exception {
		Files.write(new File(host.folder, "data.bin").toPath(), "abcdef".getBytes("UTF-8"));
		File file = new File(host.folder, "part.bin");
		Files.write(file.toPath(), "abc".getBytes("UTF-8"));
		http.SetPara("GET");
		// Offset 3 on a file that already holds abc yields abcdef, so only the remaining bytes are
		// added.
		assertTrue(http.DownLoadFile(PushHost.PICTURES + "data.bin", file, 3));
		assertEquals("abcdef", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// Offset 0 rewrites the file from the start instead of appending, so the content stays
		// abcdef.
		assertTrue(http.DownLoadFile(PushHost.PICTURES + "data.bin", file, 0));
		assertEquals("abcdef", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// A file the server does not have gives false.
		assertFalse(http.DownLoadFile(PushHost.PICTURES + "none.bin", file, 0));
	}
}
