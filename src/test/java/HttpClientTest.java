import static org.junit.Assert.*;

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
    public void anSmsAddressGetsAnXConnectionWhoseAnswerFreesTheClient() throws Exception {
        HttpClient.useProxy = false;
        assertTrue(HttpClient.openConnection("sms://5550100", (byte) 0) instanceof XConnection);
        Vector log = Phone.listen();
        HttpClient client = new HttpClient(64);
        assertTrue(client.request("sms://5550100"));
        for (int i = 0; i < 50 && client.hasPendingRequest(); i++) {
            Thread.sleep(100);
        }
        assertFalse(client.hasPendingRequest());
        assertNull(client.takeResponse());
        assertTrue(log.toString(), log.toString().indexOf("-1 | sms://5550100") >= 0);
        client.cancel();
    }
}
