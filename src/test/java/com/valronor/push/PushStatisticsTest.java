/*
 * Checks that push records reach the log server, and what happens to the local log file around
 * each upload, using PushHost. One more test drives LogAgent against a FixedAnswerServer through a
 * queue built by hand.
 */
package com.valronor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Environment;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.unicom.android.game.log.LogAgent;
import com.valronor.core.push.Constants;
import com.valronor.core.push.PushStatistics;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushStatisticsTest {

	private PushHost host;

	@Before
	public void setUp() throws Exception {
		host = new PushHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private File logFile() {
		// The file in PUSH_LOG that PushStatistics keeps its records in.
		return new File(Environment.getExternalStorageDirectory(), Constants.PUSH_LOG + "/log.dat");
	}

	@Test
	public void responseAndClickOfAPushReachTheLogServer() throws Exception {
		host.deliver(PushHost.push(91, Constants.PUSH_DISPLAY_TYPE.GENERAL, "counted", host.picture("icon91.png", 24)));
		Notification notification = host.awaitNotification(91);
		JSONObject response = host.awaitEvent(91, "response");
		// The response record carries the app's package and version name.
		assertEquals("com.valronor.core.push", response.getString("Package"));
		assertEquals("1.0", response.getString("AppVersion"));
		// After a successful upload the log file is removed.
		assertTrue(PushHost.waitFor(() -> !logFile().exists()));

		host.tap(notification);
		assertNotNull(host.awaitEvent(91, "click"));
		assertTrue(PushHost.waitFor(() -> !logFile().exists()));
	}

	@Test
	public void recordsInLogFileAreLoadedByGetInstance() throws Exception {
		// Clearing the singleton makes getInstance below build a new instance, which has to read
		// the record that first wrote to the file.
		PushHost.freshStatistics();
		PushStatistics first = new PushStatistics(host.app);
		first.setAccess("93");

		PushStatistics loaded = PushStatistics.getInstance(host.app);
		assertEquals("access", loaded.getProperty("93"));
		loaded.upload();
		assertNotNull(host.awaitEvent(93, "access"));
	}

	@Test
	public void failedOrUnknownAnswerKeepsTheEventForTheNextUpload() throws Exception {
		FixedAnswerServer server = new FixedAnswerServer();
		AtomicInteger delivered = new AtomicInteger();
		// One network thread sends the requests in order, and the delivery executor runs each
		// result inline and counts it, so the test can wait for the nth answer or error.
		RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1,
				new ExecutorDelivery(task -> { task.run(); delivered.incrementAndGet(); }));
		queue.start();
		LogAgent agent = new LogAgent(host.app, server.url(), queue);
		agent.onEvent("kept", new JSONObject().put("n", 1));
		String[] answers = { "FAILURE", "not a status", "SUCCESS" };
		for (int i = 0; i < answers.length; i++) {
			// FAILURE and an answer that is not a status both leave kept in the list, so each
			// round sends it again; SUCCESS finally removes it.
			server.answer = answers[i];
			agent.uploadAllLog();
			// A final copy of the counter, for the lambda.
			int count = i + 1;
			assertTrue(PushHost.waitFor(() -> delivered.get() == count));
			assertTrue(server.bodies.get(i).contains("\"kept\""));
		}
		agent.onEvent("next", new JSONObject().put("n", 2));
		agent.uploadAllLog();
		assertTrue(PushHost.waitFor(() -> delivered.get() == 4));
		// Body 3 holds next, not kept, which shows kept was not sent again after SUCCESS.
		assertTrue(server.bodies.get(3).contains("\"next\""));
		queue.stop();
		server.stop();
	}
}
