/*
 * Tests the uCachePlugin's download tasks against a local UpdateServer that serves three 300 KiB
 * random files from a temporary folder under /files/. Each test starts an ExampleApp and drains
 * the service it starts at launch, so later started-service checks see only the plugin's. Tests
 * ask the plugin through ask, which waits for the answer whose keepCallback is false and returns
 * its message. They cover a task's whole life, downloads into given folders, the CacheService
 * route, answers for missing tasks, removal of a running task, a failed transfer and the
 * components the plugin starts.
 */
package com.veldatix.app.plugin;

import static com.veldatix.PageBridge.await;
import static com.veldatix.PageBridge.call;
import static com.veldatix.PageBridge.message;
import static com.veldatix.PageBridge.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.veldatix.app.CLExample;
import com.veldatix.libs.http.MD5Utils;
import com.veldatix.ucache.service.CacheService;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class uCachePluginTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private CLExample.ExampleApp app;
	private WebView view;
	private String base;

	@Before
	public void start() throws Exception {
		for (String name : new String[] {"a.bin", "b.bin", "c.bin"}) {
			byte[] data = new byte[300 * 1024];
			// Seeding Random with the name's hash makes each file's bytes the same on every run.
			new Random(name.hashCode()).nextBytes(data);
			Files.write(new File(folder.getRoot(), name).toPath(), data);
		}
		// Port 0 lets the system pick a free port, which is read back into base.
		server = UpdateServer.start(folder.getRoot(), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
		app = Robolectric.buildActivity(CLExample.ExampleApp.class).setup().get();
		view = app.appView;
		// Each getNextStartedService call removes one entry, so the empty loop ends once the queue
		// is drained.
		while (shadowOf(app).getNextStartedService() != null) {
			// the platform service that CLActivity binds at start
		}
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Calls the plugin and returns its last answer's message. */
	private String ask(String action, Object... args) throws Exception {
		// Waiting for keepCallback:false skips interim progress answers and returns the final one.
		return message(await(view, 20000, call(app, "uCachePlugin", action, args), "keepCallback:false"));
	}

	@Test
	public void taskIsCreatedRunQueriedAndRemoved() throws Exception {
		String url = base + "a.bin";
		JSONObject task = new JSONObject(ask("newTask", url, "doc"));
		// A new task is unfinished; startTask then runs it to the end and reports where the file
		// was written.
		assertEquals(0, task.getInt("finished"));
		JSONObject done = new JSONObject(ask("startTask", url));
		assertEquals(1, done.getInt("finished"));
		String path = done.getString("path");
		// The MD5 the plugin reports for the downloaded file must equal the MD5 of the served
		// source.
		assertEquals(MD5Utils.getMD5(new File(folder.getRoot(), "a.bin")), new JSONObject(ask("getMd5", path)).getString("md5"));
		assertEquals(task.getInt("fileid"), new JSONObject(ask("getTaskInfoUrl", url)).getInt("fileid"));
		assertEquals(1, new JSONObject(ask("getTaskInfo", task.getInt("fileid"))).getInt("finished"));
		// Task lists filter by type: the one doc task is listed, while video lists none.
		assertEquals(1, new JSONArray(ask("getAllTask", "doc")).length());
		assertEquals(1, new JSONArray(ask("getFinishedTask")).length());
		assertEquals(0, new JSONArray(ask("getUnfinishedTask", "doc")).length());
		assertEquals(0, new JSONArray(ask("getAllTask", "video")).length());
		assertEquals(path, new JSONArray(ask("scanner", "a.b")).getString(0));
		assertEquals("true", new JSONObject(ask("isExist", path)).getString("flag"));
		assertEquals("1.0", ask("version"));
		// setDispose answers {} and the value it sets shows up in the task info.
		assertEquals("{}", ask("setDispose", url, 1));
		assertEquals(1, new JSONObject(ask("getTaskInfoUrl", url)).getInt("dispose"));

		// Removing the task deletes its file, so the task lookup then answers {} and isExist
		// answers false.
		assertEquals("{}", ask("removeTask", url));
		assertFalse(new File(path).exists());
		assertEquals("{}", ask("getTaskInfoUrl", url));
		assertEquals("false", new JSONObject(ask("isExist", path)).getString("flag"));
	}

	@Test
	public void startTaskUrlDownloadsIntoGivenPathAndCacheClears() throws Exception {
		File dir = folder.newFolder("books");
		JSONObject done = new JSONObject(ask("startTaskUrl", base + "b.bin", "doc", dir.getPath()));
		assertEquals(1, done.getInt("finished"));
		// The file lands in the given folder under the url's last path segment, at its full 300
		// KiB.
		assertEquals(new File(dir, "b.bin").getPath(), done.getString("path"));
		assertEquals(300 * 1024, new File(dir, "b.bin").length());

		// The expected path is the given folder joined with the url's file name.
		assertEquals(new File(folder.newFolder("x"), "a.bin").getPath(),
				new JSONObject(ask("newTaskPath", base + "a.bin", "doc", folder.getRoot() + "/x")).getString("path"));
		// After clearCache, the task list without a type filter is empty.
		assertEquals("{}", ask("clearCache"));
		assertEquals("[]", ask("getAllTask"));
		assertEquals("{}", ask("closeCallBack"));
	}

	@Test
	public void startTaskUrlJsonGoesThroughCacheService() throws Exception {
		String url = base + "c.bin";
		// The JSON form hands the download to CacheService as a started intent carrying the
		// install flag, so the test first waits for that intent.
		String id = call(app, "uCachePlugin", "startTaskUrl_json", new JSONObject().put("url", url).put("type", "doc")
				.put("install", "true"));
		until(() -> shadowOf(app).peekNextStartedService() != null, 5000);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals("com.veldatix.ucache.service.CacheService", intent.getAction());
		assertTrue(intent.getBooleanExtra("install", false));
		// Robolectric does not run started services by itself, so the service is built and started
		// by hand from that intent; its finished download then answers the original callback id.
		Robolectric.buildService(CacheService.class, intent).create().startCommand(0, 1);
		JSONObject done = new JSONObject(message(await(view, 20000, id, "keepCallback:false")));
		assertEquals(1, done.getInt("finished"));
		assertEquals(url, done.getString("url"));
	}

	@Test
	public void missingTaskAnswers() throws Exception {
		String url = base + "none.bin";
		// startTask on a url that has no task fails, while lookups and task commands on missing
		// tasks answer {}.
		assertTrue(await(view, 5000, call(app, "uCachePlugin", "startTask", url)).contains("callbackError"));
		assertEquals("{}", ask("getTaskInfo", 999));
		assertEquals("{}", ask("getTaskInfoUrl", url));
		assertEquals("{}", ask("stopTask", url));
		assertEquals("{}", ask("pauseTask", url));
		assertEquals("{}", ask("removeTask", url));
		assertEquals("{}", ask("getMd5", "/nonexistent"));
		assertTrue(await(view, 5000, call(app, "uCachePlugin", "nothing")).contains("status:2"));
	}

	@Test
	public void startTaskEndsWhenItsTaskIsRemoved() throws Exception {
		// This socket never accepts, so the download connects into the backlog but gets no
		// response, and the task keeps running.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/a.bin";
			ask("newTask", url, "doc");
			String id = call(app, "uCachePlugin", "startTask", url);
			await(view, 5000, id, "keepCallback:true");
			ask("removeTask", url);
			// Removing the task ends the stuck startTask with a final callbackError.
			assertTrue(await(view, 10000, id, "keepCallback:false").contains("callbackError"));
		}
	}

	@Test
	public void failedTransferReportsError() throws Exception {
		// The request to port 1 fails, and the final answer is an unfinished task with error 2.
		JSONObject done = new JSONObject(ask("startTaskUrl", "http://127.0.0.1:1/none.bin", "doc"));
		assertEquals(0, done.getInt("finished"));
		assertEquals(2, done.getInt("error"));
	}

	@Test
	public void serverAndManagerAreStarted() throws Exception {
		// StartServer starts CacheService by component, and downloadManager opens the manager
		// activity.
		assertEquals("{}", ask("StartServer"));
		assertEquals("com.veldatix.ucache.service.CacheService", shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("{}", ask("downloadManager"));
		assertEquals("com.veldatix.ucachemanager.uCacheManagerActivity",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
