/*
 * Tests HttpClient's URL building, the XConnection it returns for "sms" addresses, and its worker
 * thread. The worker runs against a local stub server or a port with no listener. Finished
 * requests are detected by polling hasPendingRequest, and attempts are counted from the log.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class HttpClientTest {

    @Test
    public void theProxyUrlKeepsThePathAndTheHostGoesApart() {
        assertEquals("http://10.0.0.172:80/ui/main.dat", HttpClient.buildUrl("http://game.example:8080/ui/main.dat", true));
        assertEquals("game.example:8080", HttpClient.buildUrl("http://game.example:8080/ui/main.dat", false));
        assertEquals("http://10.0.0.172:80", HttpClient.buildUrl("http://game.example", true));
        assertEquals("game.example", HttpClient.buildUrl("http://game.example", false));
    }

    @Test
    public void anSmsAddressGetsAnXConnection() throws Exception {
        // useProxy is static, shared by every test in the run, so it is set before opening.
        HttpClient.useProxy = false;
        assertTrue(HttpClient.openConnection("sms://5550100", (byte) 0) instanceof XConnection);
    }

    private static int workers() {
        int workers = 0;
        // Counts frames of HttpClient.run across every live thread's stack, which is the number of
        // threads currently inside that worker.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("HttpClient") && frame.getMethodName().equals("run")) {
                    workers++;
                }
            }
        }
        return workers;
    }

    private static void waitFor(HttpClient client) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds, and then fails if the request is still
        // pending.
        for (int i = 0; i < 100 && client.hasPendingRequest(); i++) {
            Thread.sleep(50);
        }
        assertFalse(client.hasPendingRequest());
    }

    @Test
    public void aGetResponseIsTakenOnce() throws Exception {
        Phone.start();
        Process server = Phone.server();
        try {
            HttpClient client = new HttpClient(10240);
            assertTrue(client.request(ServerConfig.serverUrl + "server.dat"));
            waitFor(client);
            // The response length must equal the stub file's size, and a second takeResponse gives
            // null, so a response is handed over only once.
            assertEquals(new File("stubs/ui/server.dat").length(), client.takeResponse().length);
            assertNull(client.takeResponse());
            client.cancel();
        } finally {
            server.destroy();
        }
    }

    @Test
    public void aNonOkAnswerOrAFullBufferLeavesNoResponseAndFreesTheClient() throws Exception {
        Phone.start();
        Process server = Phone.server();
        Vector log = Phone.listen();
        try {
            HttpClient client = new HttpClient(10240);
            assertTrue(client.request(ServerConfig.serverUrl + "none.dat"));
            waitFor(client);
            assertNull(client.takeResponse());
            // A null getURL on client.conn is taken as the sign that the connection was closed
            // after the 404.
            assertNull("closed", client.conn.getURL());
            // The logged line pairs the status with the URL, separated by " | ".
            assertTrue(log.toString(), log.toString().indexOf("404 | " + ServerConfig.serverUrl + "none.dat") >= 0);
            assertTrue("free for the next", client.request(ServerConfig.serverUrl + "server.dat"));
            client.cancel();
            // A 16-byte buffer is smaller than server.dat, so a full buffer must also end with no
            // response.
            HttpClient small = new HttpClient(16);
            small.request(ServerConfig.serverUrl + "server.dat");
            waitFor(small);
            assertNull(small.takeResponse());
            small.cancel();
        } finally {
            server.destroy();
        }
    }

    @Test
    public void oneWorkerClosesAFailedConnectionAndTriesAgainAfterAPause() throws Exception {
        Phone.start();
        Vector log = Phone.listen();
        // Binding and then closing a ServerSocket leaves a port with no listener, so every connect
        // attempt fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        HttpClient client = new HttpClient(10240);
        client.cancel();
        assertTrue(client.request("http://127.0.0.1:" + closed.getLocalPort() + "/none.dat"));
        Thread.sleep(1000);
        // After a second of failed attempts, exactly one worker thread must be running.
        assertEquals("one worker", 1, workers());
        client.cancel();
        Thread.sleep(700);
        assertNull("closed", client.conn.getURL());
        // Over about 1.7 seconds, more than one but fewer than ten log entries show that the
        // worker retries with a pause between attempts.
        assertTrue("tried " + log.size() + " times", log.size() > 1 && log.size() < 10);
    }
}
