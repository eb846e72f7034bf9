/*
 * Runs HttpDownload and HttpDownloadBuffer against a local JDK HttpServer. /echo returns the
 * method, raw query, body and Cookie header joined by bars, and sets a cookie when none came;
 * /missing answers 404; /count numbers its answers; /hold blocks until the test releases it. The
 * hold endpoint, together with the seen list and the two latches, lets a test keep the buffer's
 * single slot busy while it queues more requests. This is how the tests check the order and
 * merging of queued work.
 */
package com.selnenia.lib.common.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnenia.lib.common.networking.HttpDownload.HttpDownloadListener;
import com.selnenia.lib.common.networking.HttpDownload.HttpDownloadRequest;
import com.selnenia.lib.common.networking.HttpDownload.HttpDownloadResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {

	/**
	 * One server serves the whole class, started before the first test and stopped after the last.
	 * For the same reason the fields below are static, and each test resets them before use.
	 */
	private static HttpServer server;
	private static String base;
	/** Queries of /hold and /count requests, in the order the server got them. */
	private static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Counts /count answers across the whole class, so two downloads of the same request get
	 * different bodies.
	 */
	private static final AtomicInteger counted = new AtomicInteger();
	/**
	 * Replaced by each hold test before its first /hold request; volatile so the server's handler
	 * threads see the new latch.
	 */
	private static volatile CountDownLatch holdArrived;
	private static volatile CountDownLatch holdRelease;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			String body = read(ex.getRequestBody());
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			// Only a request without a cookie gets one, so the POST's visit=1 proves the stored
			// cookie was sent.
			if (cookie == null) {
				ex.getResponseHeaders().add("Set-Cookie", "visit=1; Path=/");
			}
			answer(ex, 200, ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|" + body + "|" + cookie);
		});
		server.createContext("/missing", ex -> answer(ex, 404, "gone"));
		server.createContext("/hold", ex -> {
			seen.add(ex.getRequestURI().getRawQuery());
			holdArrived.countDown();
			try {
				// Waits at most 10 seconds, so a failed test cannot block a server thread forever.
				holdRelease.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			answer(ex, 200, "held");
		});
		server.createContext("/count", ex -> {
			seen.add(ex.getRequestURI().getRawQuery());
			answer(ex, 200, "n" + counted.incrementAndGet());
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		// Collects the whole body before decoding, so a UTF-8 character split across two reads
		// still decodes.
		return out.toString("UTF-8");
	}

	private static void answer(HttpExchange ex, int code, String text) throws java.io.IOException {
		byte[] b = text.getBytes("UTF-8");
		// The exact length is sent ahead of the body; in this API a length of 0 would mean
		// chunked.
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	@Test
	public void getAndPostSendTheirParamsAndCookiesGoOnToTheNextCall() {
		HttpDownloadRequest get = new HttpDownloadRequest(base + "/echo", HttpDownloadRequest.METHOD_GET);
		get.addGetParam("a", "1");
		get.addGetParam("b", "2");
		HttpDownloadResult first = new HttpDownload(get).startSync();
		assertTrue(first.getSuccess());
		assertEquals(200, first.getResultCode());
		// An empty body and a missing Cookie header show as nothing and null between the bars.
		assertEquals("GET|a=1&b=2||null", first.getStringData());
		assertEquals("visit", first.getCookieStore().getCookies().get(0).getName());

		HttpDownloadRequest post = new HttpDownloadRequest(base + "/echo", HttpDownloadRequest.METHOD_POST);
		post.addPostParam("requestInfo", "[{\"x\":1}]");
		post.setCookieStore(first.getCookieStore());
		HttpDownloadResult second = new HttpDownload(post).startSync();
		// The POST body is form-encoded, so brackets, braces, quotes and the colon come back
		// percent-escaped, and the raw query is null.
		assertEquals("POST|null|requestInfo=%5B%7B%22x%22%3A1%7D%5D|visit=1", second.getStringData());
	}

	@Test
	public void aNon200OrAFailedConnectionIsNoSuccess() throws Exception {
		HttpDownloadResult notFound = new HttpDownload(base + "/missing").startSync();
		assertFalse(notFound.getSuccess());
		assertEquals(404, notFound.getResultCode());
		assertNull(notFound.getData());
		assertEquals("ERROR", notFound.getStringData());

		int freePort;
		// Binding port 0 and closing the socket at once gives a port with no listener, so the
		// connection below is refused.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			freePort = s.getLocalPort();
		}
		HttpDownloadResult refused = new HttpDownload("http://127.0.0.1:" + freePort + "/").startSync();
		assertFalse(refused.getSuccess());
		// -1 marks a call that got no HTTP answer at all, unlike the 404 above.
		assertEquals(-1, refused.getResultCode());
	}

	@Test
	public void startAsyncHandsTheResultToTheListener() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final HttpDownloadResult[] got = new HttpDownloadResult[1];
		final HttpDownload download = new HttpDownload(base + "/echo");
		download.startAsync(new HttpDownloadListener() {
			@Override
			public void OnDownloadCompleted(HttpDownload sender, HttpDownloadResult result) {
				// Keeps the result only if the listener is handed the same HttpDownload that was
				// started.
				got[0] = sender == download ? result : null;
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("GET|null||null", got[0].getStringData());
	}

	@Test
	public void requestsAreEqualByMethodUrlAndEachOfTheirParams() {
		HttpDownloadRequest a = new HttpDownloadRequest("u", HttpDownloadRequest.METHOD_GET);
		a.addGetParam("x", "1");
		HttpDownloadRequest b = new HttpDownloadRequest("u", HttpDownloadRequest.METHOD_GET);
		b.addGetParam("y", "2");
		b.addGetParam("x", "1");
		// equals is one-sided: all of a's params are in b, so a equals b, but b's extra y is not
		// in a.
		assertTrue(a.equals(b));
		assertFalse(b.equals(a));

		HttpDownloadRequest post = new HttpDownloadRequest("u", HttpDownloadRequest.METHOD_POST);
		post.addGetParam("x", "1");
		assertFalse(a.equals(post));
		// Two requests with a null URL are not equal.
		assertFalse(new HttpDownloadRequest(null, HttpDownloadRequest.METHOD_GET).equals(new HttpDownloadRequest(null, HttpDownloadRequest.METHOD_GET)));

		HttpDownloadRequest none = new HttpDownloadRequest("u", HttpDownloadRequest.METHOD_GET);
		HttpDownloadRequest empty = new HttpDownloadRequest("u", HttpDownloadRequest.METHOD_GET);
		empty.setGetParams(new ArrayList<org.apache.http.message.BasicNameValuePair>());
		// Having no param list differs from having an empty one.
		assertFalse(none.equals(empty));

		BasicCookieStore store = new BasicCookieStore();
		store.addCookie(new BasicClientCookie("c", "1"));
		HttpDownloadRequest withCookies = new HttpDownloadRequest("u", HttpDownloadRequest.METHOD_GET);
		withCookies.setCookieStore(store);
		// Cookies also count one way only: a request without a store equals one with a store, but
		// not the reverse.
		assertTrue(none.equals(withCookies));
		assertFalse(withCookies.equals(none));
	}

	private static HttpDownloadRequest counted(String query) {
		HttpDownloadRequest r = new HttpDownloadRequest(base + "/count", HttpDownloadRequest.METHOD_GET);
		r.addGetParam("q", query);
		return r;
	}

	private static HttpDownloadRequest held() {
		HttpDownloadRequest r = new HttpDownloadRequest(base + "/hold", HttpDownloadRequest.METHOD_GET);
		r.addGetParam("q", "hold");
		return r;
	}

	/** Holds the buffer's one slot, adds queued while it is taken; returns the queries the server saw. */
	private static List<String> runQueued(int mode, HttpDownloadRequest... queued) throws Exception {
		seen.clear();
		holdArrived = new CountDownLatch(1);
		holdRelease = new CountDownLatch(1);
		HttpDownloadBuffer buffer = new HttpDownloadBuffer(mode, 1);
		// One count for the held request plus one per queued request, so duplicates that the
		// buffer merges must still reach every listener.
		final CountDownLatch done = new CountDownLatch(queued.length + 1);
		HttpDownloadListener listener = new HttpDownloadListener() {
			@Override
			public void OnDownloadCompleted(HttpDownload sender, HttpDownloadResult result) {
				done.countDown();
			}
		};
		buffer.addTask(held(), listener);
		// Waits until /hold is being served so the slot is taken before anything is queued;
		// otherwise the first queued request could start at once and upset the order.
		assertTrue(holdArrived.await(10, TimeUnit.SECONDS));
		for (HttpDownloadRequest request : queued)
			buffer.addTask(request, listener);
		// Releasing the hold frees the slot, and the buffer then takes the queued requests in its
		// mode's order.
		holdRelease.countDown();
		assertTrue(done.await(20, TimeUnit.SECONDS));
		buffer.destroy();
		return new ArrayList<String>(seen);
	}

	@Test
	public void theBufferRunsOneAtATimeInFifoOrLifoOrder() throws Exception {
		// FIFO runs a, b, c after the hold; LIFO takes the newest first, giving c, b, a.
		assertEquals(java.util.Arrays.asList("q=hold", "q=a", "q=b", "q=c"), runQueued(HttpDownloadBuffer.ORDER_FIFO, counted("a"), counted("b"), counted("c")));
		assertEquals(java.util.Arrays.asList("q=hold", "q=c", "q=b", "q=a"), runQueued(HttpDownloadBuffer.ORDER_LIFO, counted("a"), counted("b"), counted("c")));
	}

	@Test
	public void withItsCacheEqualRequestsShareOneDownloadAndLaterOnesAreAnsweredAtOnce() throws Exception {
		seen.clear();
		holdArrived = new CountDownLatch(1);
		holdRelease = new CountDownLatch(1);
		HttpDownloadBuffer buffer = new HttpDownloadBuffer(HttpDownloadBuffer.ORDER_FIFO | HttpDownloadBuffer.CACHE_ENABLE, 1);
		final List<String> told = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch both = new CountDownLatch(2);
		final Thread[] downloader = new Thread[1];
		// Records the thread that calls the first listener, which the join below waits on.
		buffer.addTask(held(), (sender, result) -> { downloader[0] = Thread.currentThread(); told.add("first " + result.getStringData()); both.countDown(); });
		assertTrue(holdArrived.await(10, TimeUnit.SECONDS));
		buffer.addTask(held(), (sender, result) -> { told.add("second " + result.getStringData()); both.countDown(); });
		holdRelease.countDown();
		assertTrue(both.await(10, TimeUnit.SECONDS));
		// The second equal request joined the first download: the server saw one /hold, and both
		// listeners got held.
		assertEquals(1, seen.size());
		assertEquals(2, told.size());
		// the listeners are told before the result goes into the cache, on the download's thread
		downloader[0].join(10000);
		// With the result cached, the listener runs inside addTask, so told has its third entry
		// straight after, with no server call.
		buffer.addTask(held(), (sender, result) -> told.add("cached " + result.getStringData()));
		assertEquals("cached held", told.get(2));
		assertEquals(1, seen.size());
		buffer.destroy();
	}

	@Test
	public void withoutItsCacheEveryRequestIsDownloadedAndWaitForTaskBlocksForItsResult() {
		seen.clear();
		// waitForTask returns the result itself, so no latch is needed here.
		HttpDownloadBuffer buffer = new HttpDownloadBuffer(HttpDownloadBuffer.ORDER_FIFO | HttpDownloadBuffer.CACHE_DISABLE, 2);
		String one = buffer.waitForTask(counted("same")).getStringData();
		String two = buffer.waitForTask(counted("same")).getStringData();
		buffer.destroy();
		assertEquals(2, seen.size());
		// /count numbers each answer, so different bodies prove that two downloads took place.
		assertTrue(!one.equals(two));
	}

	@Test
	public void aRequestAddedAgainWhileStillQueuedIsJoinedAndEveryListenerIsTold() throws Exception {
		HttpDownloadRequest same = counted("x");
		// The same object queued twice, or two equal requests with the cache on, reach the server
		// once after the hold. Yet done needs all three listeners, so each listener is told.
		assertEquals(java.util.Arrays.asList("q=hold", "q=x"), runQueued(HttpDownloadBuffer.ORDER_FIFO | HttpDownloadBuffer.CACHE_DISABLE, same, same));
		assertEquals(java.util.Arrays.asList("q=hold", "q=x"), runQueued(HttpDownloadBuffer.ORDER_FIFO | HttpDownloadBuffer.CACHE_ENABLE, counted("x"), counted("x")));
	}
}
