/*
 * Checks that CommunicationAPIManager reports failures through the delegate. A bad HTTP status
 * arrives as the formatted status message, and a refused connection arrives as the I/O error's
 * message. The callbacks run on the manager's worker thread, so each test waits on a queue for the
 * outcome.
 */
package org.gallanix.beherenow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.gallanix.beherenow.communication.CommunicationAPIManager;
import org.gallanix.beherenow.model.comm.ResponseDelegate;

/** A status outside 2xx or an I/O error goes to failed, with its message. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {

    /**
     * Capacity one holds the single outcome each test expects.
     */
    private final BlockingQueue<String> outcomes = new ArrayBlockingQueue<String>(1);
    private final ResponseDelegate delegate = new ResponseDelegate() {
        public void succeed(String response) {
            outcomes.add("succeed " + response);
        }

        public void failed(String response) {
            outcomes.add("failed " + response);
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    private String outcome() throws InterruptedException {
        // Waits up to 10 seconds. Null means no callback came, and the test's assertion then
        // fails.
        return outcomes.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void anErrorStatusGoesToFailed() throws Exception {
        new CommunicationAPIManager(RuntimeEnvironment.getApplication()).sendGetVideosRequest("not-a-token", delegate);
        // The expected text follows sendGet's "HTTP " + status + " " + message form.
        assertEquals("failed HTTP 400 Bad Request", outcome());
    }

    @Test
    public void anUnreachableServiceGoesToFailed() throws Exception {
        Host.stopContent();
        new CommunicationAPIManager(RuntimeEnvironment.getApplication()).sendGetArticlesRequest(1, delegate);
        String outcome = outcome();
        // Checks only that the message contains "refused", not its exact wording.
        assertTrue(outcome, outcome.startsWith("failed ") && outcome.contains("refused"));
    }
}
