/*
 * Checks the request queue's ordering rules and the debug logging. Adding a request to a queue
 * links the request to that queue and gives it a rising sequence number. Sorting uses priority
 * first and that sequence second. The request helper builds requests whose priority is fixed by an
 * anonymous subclass.
 */
package com.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

	private static Request request(String url, final Request.Priority priority) {
		// The null second argument is passed as it stands; only the URL and the overridden
		// priority matter to these tests.
		return new Request(url, null) {
			@Override
			public Request.Priority getPriority() {
				return priority;
			}
		};
	}

	@Test
	public void addedRequestsGetRisingSequenceNumbersAndTheirQueue() {
		RequestQueue queue = new RequestQueue();
		Request first = queue.add(request("http://localhost/a", Request.Priority.NORMAL));
		Request second = queue.add(request("http://localhost/a", Request.Priority.NORMAL));
		assertSame(queue, first.queue);
		assertSame(queue, second.queue);
		// Sequence numbers rise with each add, even when two requests share a URL and a priority,
		// so that equal requests can still be ordered.
		assertTrue(first.sequence < second.sequence);
	}

	@Test
	public void higherPriorityFirstThenInTheOrderAdded() {
		RequestQueue queue = new RequestQueue();
		Request low = queue.add(request("http://localhost/low", Request.Priority.LOW));
		Request normal1 = queue.add(request("http://localhost/n1", Request.Priority.NORMAL));
		Request high = queue.add(request("http://localhost/high", Request.Priority.HIGH));
		Request normal2 = queue.add(request("http://localhost/n2", Request.Priority.NORMAL));
		// The list starts shuffled. The expected order puts HIGH first, then the two NORMAL
		// requests in the order they were added (n1 before n2), then LOW.
		List<Request> sorted = Arrays.asList(normal2, low, high, normal1);
		Collections.sort(sorted);
		assertEquals(Arrays.asList(high, normal1, normal2, low), sorted);
	}

	@Test
	public void debugMessageIsLoggedUnderVolley() {
		VolleyLog.d("%d requests", 3);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Volley");
		assertEquals(1, logs.size());
		// The formatted text follows a colon; the part before it is not checked.
		assertTrue(logs.get(0).msg, logs.get(0).msg.endsWith(": 3 requests"));
	}
}
