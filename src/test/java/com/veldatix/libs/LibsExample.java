/*
 * Runs the HTTP helpers end to end against an in-process loopback server. startServer serves files
 * from a folder and answers uploads with a JSON summary of what arrived. run writes a seeded 200
 * KiB file and downloads it with FileDownloader. It then posts that file back once with
 * HttpFilePost, and posts it again together with the served copy through HttpMultipartPost. Each
 * library call reports through its own callbacks, so run stores each result in a one-slot array
 * and blocks with until before the next step. The server is stopped in a finally before the device
 * id and name are printed.
 */
package com.veldatix.libs;

import static com.veldatix.PageBridge.until;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veldatix.device.DeviceInfo;
import com.veldatix.libs.http.FileDownloadCallback;
import com.veldatix.libs.http.FileDownloader;
import com.veldatix.libs.http.HttpFilePost;
import com.veldatix.libs.http.HttpMultipartPost;
import com.veldatix.libs.http.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The libraries' example: a caller's loopback server, a download with FileDownloader, the file
 * posted back with HttpFilePost and HttpMultipartPost, and the device's product id and name.
 * Run with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class LibsExample {
	/**
	 * A fresh temporary folder per run holds both the served file and the download target, and is
	 * deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The caller's server: GET /files/NAME serves a file of the folder (honouring "Range: bytes=N-"),
	 * POST /upload answers {"received":bytes,"parts":[part names]}, anything else is a 500.
	 */
	public static HttpServer startServer(File folder) throws IOException {
		// Port 0 lets the system pick a free port, which callers read back through getAddress; a
		// backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One handler on "/" receives every path, and answer decides by prefix.
		server.createContext("/", exchange -> {
			try {
				answer(exchange, folder);
			} finally {
				// Closing in finally ends each exchange even when answer throws, for example when
				// the requested file does not exist, so the client is not left waiting for a
				// reply.
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/files/")) {
			// The name after "/files/" (7 characters) is resolved relative to the served folder.
			byte[] data = Files.readAllBytes(new File(folder, path.substring(7)).toPath());
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Only the digits of the header are kept, so "Range: bytes=1024-" gives from = 1024,
			// and the reply carries data.length - 1024 bytes with status 206; without the header
			// the whole file goes back with 200.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
			exchange.getResponseBody().write(data, from, data.length - from);
		} else if (path.equals("/upload")) {
			// ISO-8859-1 maps each byte to exactly one char, so body.length() below equals the
			// number of bytes received, binary file content included.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			JSONArray parts = new JSONArray();
			// The lookbehind skips filename="..." so only part names are collected; a header with
			// name="photo"; filename="small.bin" yields just photo.
			Matcher m = Pattern.compile("(?<!file)name=\"([^\"]+)\"").matcher(body);
			while (m.find()) {
				parts.put(m.group(1));
			}
			// Hand-built JSON such as {"received":41234,"parts":["photo","note"]}; the length
			// announced in the headers is its UTF-8 byte count.
			byte[] answer = ("{\"received\":" + body.length() + ",\"parts\":" + parts + "}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
		} else {
			// The request body is read and dropped before the 500, which is sent with length -1,
			// meaning no response body.
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(500, -1);
		}
	}

	@Test
	public void run() throws Exception {
		File served = folder.newFolder("served");
		// Random seeded with 1 makes the 200 KiB content identical on every run.
		byte[] data = new byte[200 * 1024];
		new Random(1).nextBytes(data);
		Files.write(new File(served, "lesson.bin").toPath(), data);
		HttpServer server = startServer(served);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// One-element arrays let the anonymous callbacks, which may only capture effectively
			// final locals, hand results back to the test thread.
			final String[] downloaded = new String[1];
			new FileDownloader(base + "/files/lesson.bin", folder.newFolder("downloads").getPath(), new FileDownloadCallback() {
				@Override
				public void onProgress(long total, long current) {
					// Prints only at each 64 KiB boundary and at the end; for example 65536 and
					// 204800 are printed, 70000 is not.
					if (current == total || current % (64 * 1024) == 0) {
						System.out.println("download: " + current + "/" + total);
					}
				}

				@Override
				public void onSuccess(String pathname) {
					downloaded[0] = pathname;
				}
			}).start();
			// Blocks until onSuccess has stored the path or until's limit of 10000 runs out; every
			// later step needs the finished file.
			until(() -> downloaded[0] != null, 10000);
			System.out.println("downloaded " + downloaded[0] + ", md5 " + MD5Utils.getMD5(new File(downloaded[0])));

			final String[] answers = new String[2];
			// The file goes in the part named "file", and the FormBodyPart "note" is sent
			// alongside it, so the server's reply lists both names.
			HttpFilePost post = new HttpFilePost(base + "/upload", downloaded[0], "file", "UTF-8", 10,
					new FormBodyPart("note", new StringBody("lesson 1", StandardCharsets.UTF_8)));
			post.setOnPostResultListener(new HttpFilePost.OnPostListener() {
				public void onPreExec(String pathname) {
				}

				public void onSuccess(String pathname, String result) {
					answers[0] = result;
				}

				public void onError(String pathname, String result) {
					answers[0] = result;
				}

				public void onProgress(String pathname, Integer progress, Integer speed, Integer total, Integer remaining) {
					// Progress runs up to 1000, so this prints at 0, 250, 500, 750 and 1000.
					if (progress % 250 == 0) {
						System.out.println("HttpFilePost progress: " + progress + "/1000");
					}
				}
			});
			// answers[0] is set by either onSuccess or onError, so the wait also ends on failure
			// and the error result is printed.
			post.execute();
			until(() -> answers[0] != null, 20000);
			System.out.println("HttpFilePost answer: " + answers[0]);

			// Two files go under the field name "file"; as HttpLibTest shows for field "f", the
			// second part is numbered, giving parts ["file","file1"].
			HttpMultipartPost multi = new HttpMultipartPost(base + "/upload",
					new String[] {downloaded[0], new File(served, "lesson.bin").getPath()}, "file", "UTF-8");
			multi.setOnProgressListener((percent, speed, total, remaining) -> {
				if (percent % 250 == 0) {
					System.out.println("HttpMultipartPost progress: " + percent + "/1000");
				}
			});
			multi.setOnPostResultListener(new HttpMultipartPost.OnPostResultListener() {
				public void onSuccess(String result) {
					answers[1] = result;
				}

				public void onError(String result) {
					answers[1] = result;
				}
			});
			multi.execute();
			until(() -> answers[1] != null, 20000);
			System.out.println("HttpMultipartPost answer: " + answers[1]);
		} finally {
			// Stopping in finally frees the port even when a wait or a post throws; 0 means open
			// exchanges get no grace delay.
			server.stop(0);
		}
		// The device info is read from the Robolectric application and does not involve the
		// server.
		Context context = RuntimeEnvironment.getApplication();
		System.out.println("product id: " + DeviceInfo.getProductID(context) + ", name: " + DeviceInfo.getProductName(context));
	}
}
