/*
 * Checks the HTTP helpers against LibsExample's loopback server, which is started before and
 * stopped after each test. The server offers a 2 MiB seeded file f.bin and small.bin, which holds
 * its first 40 KiB. Recorder collects what FileDownloader reports, so one test can pause a
 * transfer and resume it from the .tmp file left behind. The synchronous getFileSync path covers
 * an existing file, an empty URL and an HTTP 500. The post tests read back the server's JSON part
 * list and the error JSON built by HttpFilePost and HttpMultipartPost. The last test writes
 * FileRequestBody into an okio Buffer and checks MD5Utils.
 */
package com.veldatix.libs.http;

import static com.veldatix.PageBridge.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.veldatix.libs.LibsExample;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okio.Buffer;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpLibTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private String base;
	private File served;
	private byte[] data;

	@Before
	public void start() throws Exception {
		served = folder.newFolder("served");
		// 2 MiB of seeded bytes is large enough for a download to be paused partway, once it
		// passes 100 KiB.
		data = new byte[2 * 1024 * 1024];
		new Random(7).nextBytes(data);
		Files.write(new File(served, "f.bin").toPath(), data);
		// small.bin keeps uploads short; its bytes equal the first 40 KiB of data.
		Files.write(new File(served, "small.bin").toPath(), Arrays.copyOf(data, 40 * 1024));
		server = LibsExample.startServer(served);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Closes the server with no delay after each test.
		server.stop(0);
	}

	/** Records what a download reports. */
	static class Recorder extends FileDownloadCallback {
		/**
		 * Every current value reported, in order; the resume test reads the first and the last.
		 */
		final List<Long> progress = new ArrayList<>();
		/**
		 * Volatile because the downloader's callbacks set these off the test thread while until
		 * polls them.
		 */
		volatile String path;
		volatile Exception error;
		volatile boolean paused;
		/**
		 * When set, the first progress report past 100 KiB asks this downloader to pause.
		 */
		FileDownloader pauseAfter;

		@Override
		public void onProgress(long total, long current) {
			// Only f.bin downloads report progress to a Recorder, so total must be its full 2 MiB,
			// a resumed download included.
			assertEquals(2 * 1024 * 1024, total);
			progress.add(current);
			if (pauseAfter != null && current > 100 * 1024) {
				pauseAfter.pause();
			}
		}

		@Override
		public void onSuccess(String pathname) {
			path = pathname;
		}

		@Override
		public void onError(Exception e) {
			error = e;
		}

		@Override
		public void onPause(long total, long current) {
			paused = true;
		}
	}

	@Test
	public void downloadResumesFromTmpAfterPause() throws Exception {
		File dir = folder.newFolder("dl");
		Recorder first = new Recorder();
		FileDownloader downloader = new FileDownloader(base + "/files/f.bin", dir.getPath(), first);
		first.pauseAfter = downloader;
		downloader.start();
		until(() -> first.error != null, 10000);
		assertTrue(first.paused);
		// A pause reaches onPause and then onError with the message "Pause", which is what the
		// wait above keys on.
		assertEquals("Pause", first.error.getMessage());
		File tmp = new File(dir, "f.bin.tmp");
		long kept = tmp.length();
		// The partial bytes stay in "f.bin.tmp": more than the 100 KiB that triggered the pause,
		// less than the whole file, and no final f.bin exists yet.
		assertTrue(kept > 100 * 1024 && kept < data.length);
		assertFalse(new File(dir, "f.bin").exists());

		Recorder second = new Recorder();
		// A new downloader for the same URL and folder picks up the .tmp file, and the server
		// honours Range, so only the rest is fetched.
		new FileDownloader(base + "/files/f.bin", dir.getPath(), second).start();
		until(() -> second.path != null, 10000);
		// For example, with 150 KiB kept, the first report is above 153600 rather than a count
		// starting from zero.
		assertTrue("progress starts from the bytes kept", second.progress.get(0) > kept);
		assertEquals(Long.valueOf(data.length), second.progress.get(second.progress.size() - 1));
		assertArrayEquals(data, Files.readAllBytes(new File(second.path).toPath()));
		// On success the .tmp is gone and the file under the final name matches data byte for
		// byte.
		assertFalse(tmp.exists());
	}

	@Test
	public void existingFileIsDoneAndEmptyUrlErrors() throws Exception {
		File dir = folder.newFolder("dl");
		// A three-byte f.bin already exists, so the download counts as done even though the URL
		// points at port 1, where the server is not listening.
		Files.write(new File(dir, "f.bin").toPath(), new byte[3]);
		Recorder existing = new Recorder();
		new FileDownloader("http://127.0.0.1:1/f.bin", dir.getPath(), existing).getFileSync("http://127.0.0.1:1/f.bin",
				dir.getPath(), "f.bin", existing);
		assertEquals(new File(dir, "f.bin").getAbsolutePath(), existing.path);

		Recorder empty = new Recorder();
		// An empty URL fails at once with the message "EmptyUrl".
		new FileDownloader("", dir.getPath(), empty).getFileSync("", dir.getPath(), "x", empty);
		assertEquals("EmptyUrl", empty.error.getMessage());

		Recorder broken = new Recorder();
		new FileDownloader(base + "/broken", dir.getPath(), broken).getFileSync(base + "/broken", dir.getPath(), "broken", broken);
		// A non-2xx status fails with "HTTP " plus the code, reports no path, and leaves no file
		// under the target name.
		assertEquals("HTTP 500", broken.error.getMessage());
		assertEquals(null, broken.path);
		assertFalse(new File(dir, "broken").exists());
	}

	@Test
	public void filePostSendsFileAndPartsWithProgress() throws Exception {
		File file = new File(served, "small.bin");
		final String[] result = new String[2];
		final List<Integer> progress = new ArrayList<>();
		// Charset null and field "photo", with one extra part "note" whose non-ASCII text is
		// encoded as UTF-8.
		HttpFilePost post = new HttpFilePost(base + "/upload", file.getPath(), "photo", null, 10,
				new FormBodyPart("note", new StringBody("课", StandardCharsets.UTF_8)));
		HttpFilePost.OnPostListener listener = new HttpFilePost.OnPostListener() {
			public void onPreExec(String pathname) {
			}

			public void onSuccess(String pathname, String r) {
				result[0] = r;
			}

			public void onError(String pathname, String r) {
				result[1] = r;
			}

			public void onProgress(String pathname, Integer p, Integer speed, Integer total, Integer remaining) {
				progress.add(p);
			}
		};
		post.setOnPostResultListener(listener);
		post.execute();
		until(() -> result[0] != null || result[1] != null, 30000);
		JSONObject answer = new JSONObject(result[0]);
		// The multipart body adds headers and boundaries, so the server counts more bytes than the
		// 40 KiB file.
		assertTrue(answer.getInt("received") > file.length());
		// The file part comes first, then the extra parts in the order given.
		assertEquals("[\"photo\",\"note\"]", answer.getJSONArray("parts").toString());
		// Progress is per mille and ends at 1000 once the body is fully written.
		assertEquals(Integer.valueOf(1000), progress.get(progress.size() - 1));

		// result[0] is cleared so the wait below can only end on the second post's callback;
		// result[1] is still null because the first post succeeded.
		result[0] = null;
		post = new HttpFilePost(base + "/broken", file.getPath(), "photo", null, 10);
		post.setOnPostResultListener(listener);
		post.execute();
		until(() -> result[0] != null || result[1] != null, 30000);
		assertEquals(null, result[0]);
		// On a 500 the error result is JSON whose "exception" holds the HTTP reason phrase.
		assertEquals("Internal Server Error", new JSONObject(result[1]).getString("exception"));
	}

	/** Posts with HttpMultipartPost; an error's result comes back behind "error:". */
	private static String multipart(String url, String... files) throws InterruptedException {
		// Uses an empty charset string; with field name "f", later files get numbered names, as
		// postResults shows.
		final String[] result = new String[1];
		HttpMultipartPost post = new HttpMultipartPost(url, files, "f", "");
		post.setOnPostResultListener(new HttpMultipartPost.OnPostResultListener() {
			public void onSuccess(String r) {
				result[0] = r;
			}

			public void onError(String r) {
				// The "error:" prefix is 6 characters long, which callers strip with substring(6)
				// before parsing.
				result[0] = "error:" + r;
			}
		});
		post.execute();
		until(() -> result[0] != null, 30000);
		return result[0];
	}

	@Test
	public void postResults() throws Exception {
		String file = new File(served, "small.bin").getPath();
		// Two files under field "f" arrive as the parts "f" and "f1".
		assertEquals("[\"f\",\"f1\"]", new JSONObject(multipart(base + "/upload", file, file)).getJSONArray("parts").toString());
		assertEquals("error:{\"msg\":\"post failed!\",\"exception\":\"Internal Server Error\"}", multipart(base + "/broken", file));
		// The missing file's name holds a double quote, yet the result still parses as JSON, so
		// the name is escaped inside the exception text.
		String missing = multipart(base + "/upload", new File(folder.getRoot(), "a\"b.bin").getPath());
		assertTrue(missing, new JSONObject(missing.substring(6)).getString("exception").contains("a\"b.bin"));
		// Nothing listens on port 1, so the connection fails and onError receives "post failed!"
		// together with a connect exception's message.
		String refused = multipart("http://127.0.0.1:1/upload", file);
		assertTrue(refused, refused.startsWith("error:"));
		JSONObject error = new JSONObject(refused.substring(6));
		assertEquals("post failed!", error.getString("msg"));
		assertTrue(error.getString("exception").contains("Connect"));
		try {
			// HttpFilePost accepts only network URLs; a file URL is refused with
			// IllegalArgumentException.
			new HttpFilePost("file:///sdcard/x", file, "f", null, 10).execute();
			throw new AssertionError("a non-network url is refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void fileBodyReportsProgressAndMd5() throws Exception {
		File file = new File(served, "f.bin");
		final long[] last = new long[2];
		// The listener receives (all, current), and the array keeps the last pair.
		FileRequestBody body = new FileRequestBody(MediaType.parse("application/octet-stream"), file, (all, current) -> {
			last[0] = all;
			last[1] = current;
		});
		Buffer sink = new Buffer();
		// Writing the whole body into an in-memory Buffer drives the progress callback all the way
		// to its end.
		body.writeTo(sink);
		assertArrayEquals(data, sink.readByteArray());
		assertEquals(data.length, last[0]);
		assertEquals(data.length, last[1]);
		try {
			// A missing file fails in writeTo with FileNotFoundException.
			new FileRequestBody(null, new File(folder.getRoot(), "missing"), null).writeTo(new Buffer());
			throw new AssertionError("a missing file fails the upload");
		} catch (java.io.FileNotFoundException expected) {
		}

		// MD5Utils gives uppercase hex, and the string and file forms agree for the same three
		// bytes "abc".
		assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Utils.getMD5("abc"));
		// f.bin is overwritten only after its upload bytes were checked above; the temporary
		// folder is new for each test, and start rewrites it.
		Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Utils.getMD5(file));
		// A missing file yields null rather than an exception.
		assertEquals(null, MD5Utils.getMD5(new File(folder.getRoot(), "missing")));
	}
}
