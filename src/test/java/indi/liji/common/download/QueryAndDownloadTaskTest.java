/*
 * Runs QueryAndDownloadTask against a local HTTP server that serves 20000 seeded random bytes, and
 * checks the listener events, progress and file contents for a full download, a resume and a
 * missing path. The handler reads a Range header's digits as a start offset, answers HEAD with the
 * length alone, and records the Range of each GET in ranges. run is called on the test thread, so
 * the event list is checked once the download has ended.
 */
package indi.liji.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QueryAndDownloadTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] served = new byte[20000];
	private final List<String> ranges = new ArrayList<String>();
	private final List<String> events = new ArrayList<String>();
	private long lastDownloaded = -1;
	private HttpServer server;

	@Before
	public void startServer() throws IOException {
		new Random(7).nextBytes(served);
		// Port 0 lets the system pick a free port; download reads it back from the server address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file.bin", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String range = exchange.getRequestHeaders().getFirst("Range");
				// Stripping every non-digit turns "bytes=6000-" into 6000, so only open-ended
				// ranges of that form are understood.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				// The length is what remains after the offset, 14000 for a resume from 6000, yet
				// onTaskRunning still expects a total of 20000, so the task must count the bytes
				// already on disk.
				exchange.getResponseHeaders().set("Content-Length", "" + (served.length - from));
				if (exchange.getRequestMethod().equals("HEAD")) {
					// A length of -1 sends no body, so the HEAD query learns the size from
					// Content-Length alone.
					exchange.sendResponseHeaders(200, -1);
				} else {
					// Only GET requests are recorded, so the resume test sees exactly one entry.
					ranges.add(range);
					// A ranged request is answered with 206 Partial Content, a plain one with 200.
					exchange.sendResponseHeaders(range == null ? 200 : 206, served.length - from);
					OutputStream out = exchange.getResponseBody();
					out.write(served, from, served.length - from);
				}
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void download(String path, File file) {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		new QueryAndDownloadTask(url, file, new DownloadTaskListener() {
			public void onTaskAdded() {
				events.add("added");
			}
			public void onTaskWaiting() {
				events.add("waiting");
			}
			public void onTaskStart() {
				events.add("start");
			}
			public void onTaskRunning(long downloadedbytes, long totalbytes) {
				assertEquals(served.length, totalbytes);
				// Each report must be strictly larger than the last; lastDownloaded starts at -1,
				// so a first report of 0 still passes.
				assertEquals(true, downloadedbytes > lastDownloaded);
				lastDownloaded = downloadedbytes;
			}
			public void onTaskStop() {
				events.add("stop");
			}
			public void onTaskFinished() {
				events.add("finished");
			}
			public void onTaskError(int errorCode, String msg) {
				events.add("error " + errorCode);
			}
		}).run();
	}

	@Test
	public void downloadsTheWholeFile() throws IOException {
		File file = new File(tmp.getRoot(), "file.bin");
		download("/file.bin", file);
		// No added or waiting events are expected when the task is run directly.
		assertEquals(Arrays.asList("start", "finished"), events);
		assertEquals(served.length, lastDownloaded);
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void resumesAPartialFile() throws IOException {
		File file = tmp.newFile("file.bin");
		Files.write(file.toPath(), Arrays.copyOf(served, 6000));
		download("/file.bin", file);
		assertEquals(Arrays.asList("bytes=6000-"), ranges);
		assertEquals(Arrays.asList("start", "finished"), events);
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void missingPathEndsInAnError() {
		download("/missing.bin", new File(tmp.getRoot(), "missing.bin"));
		// No context is registered for this path, so the server answers 404, which the task must
		// pass on as the error code.
		assertEquals(Arrays.asList("start", "error 404"), events);
	}
}
