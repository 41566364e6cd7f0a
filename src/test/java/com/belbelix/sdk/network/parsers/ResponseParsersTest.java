/*
 * Feeds hand-written JSON bodies to the response builders and checks envelope errors with their
 * message prefixes, the ERROR status, how the handshake endpoint depends on the status, and the
 * order and kinds of mediation commands.
 */
package com.belbelix.sdk.network.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.ResponseStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParsersTest {

    /**
     * The body is refused by the ClickResponse.Builder constructor itself, since build is never
     * called. The exception's message has to start with the given prefix.
     */
    private static void assertRefused(String body, String message) {
        try {
            new ClickResponse.Builder(body);
            fail("accepted " + body);
        } catch (ResponseParsingException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void envelopeErrorsAreRefused() {
        // OK and EMPTY need a handshake. An unknown or missing status is refused even when a
        // handshake is present, and a body that is not JSON is refused with the body quoted in the
        // message.
        assertRefused("{\"status\":\"OK\"}", "Response haven't: [handshake]");
        assertRefused("{\"status\":\"EMPTY\"}", "Response haven't: [handshake]");
        assertRefused("{\"status\":\"MAYBE\",\"handshake\":{}}", "Received response with [unknown] status");
        assertRefused("{\"handshake\":{}}", "Received response with [unknown] status");
        assertRefused("<html>", "Couldn't parse response: [<html>]");
    }

    @Test
    public void errorNeedsNoHandshakeAndDropsOne() throws Exception {
        // ERROR parses without further checks, and its handshake is dropped: getHandshake is null
        // although the body has one.
        final ImpressionResponse response =
                new ImpressionResponse.Builder("{\"status\":\"ERROR\",\"message\":\"no\",\"handshake\":{\"key\":\"k\"}}").build();
        assertEquals(ResponseStatus.ERROR, response.getStatus());
        assertEquals("no", response.getMessage());
        assertNull(response.getHandshake());
    }

    @Test
    public void handshakeEndpointIsKeptOnlyWhenOk() throws Exception {
        // A template in which only the status changes.
        final String body = "{\"status\":\"%s\",\"handshake\":{\"key\":\"k\"},\"endpoint\":\"http://h/getad\"}";
        assertEquals("http://h/getad", new HandshakeResponse.Builder(String.format(body, "OK")).build().getEndpoint());
        // EMPTY keeps the handshake key but not the endpoint, which is kept only under OK.
        assertNull(new HandshakeResponse.Builder(String.format(body, "EMPTY")).build().getEndpoint());
        assertEquals("k", new HandshakeResponse.Builder(String.format(body, "EMPTY")).build().getHandshake().getKey());
    }

    @Test
    public void mediationCommandsKeepTheirOrderAndKinds() throws Exception {
        // Four commands, one of them of the unknown type BOGUS.
        final MediationResponse response = new MediationResponse.Builder("{\"status\":\"OK\",\"handshake\":{},"
                + "\"refreshInterval\":45,\"commands\":["
                + "{\"type\":\"CLIENT\",\"adNetworkId\":\"net\",\"adNetworkSettings\":{\"zone\":\"7\"}},"
                + "{\"type\":\"BOGUS\"},"
                + "{\"type\":\"SERVER\",\"mediationToken\":\"t\",\"requestData\":\"r\"},"
                + "{\"type\":\"SHOW\",\"vast\":\"<VAST/>\",\"callbacks\":{\"clickUrls\":[\"http://h/c\"]}}]}").build();

        assertEquals(45, response.getRefreshInterval());
        // The BOGUS command is dropped, and the other three keep their order: client, server,
        // show.
        assertEquals(3, response.getCommands().size());
        final GetClientAdCommand client = (GetClientAdCommand) response.getCommands().get(0);
        assertEquals("net", client.getAdNetworkId());
        assertEquals("7", client.getAdNetworkSettings().get("zone"));
        assertEquals("r", ((GetServerAdCommand) response.getCommands().get(1)).getRequestData());
        final ShowAdCommand show = (ShowAdCommand) response.getCommands().get(2);
        assertEquals("<VAST/>", show.getVast());
        // A SHOW with only vast has a null html, and absent impression URLs come back as an empty
        // list, not null.
        assertNull(show.getHtml());
        assertEquals("http://h/c", show.getCallbacks().clickUrls.get(0));
        assertTrue(show.getCallbacks().impressionUrls.isEmpty());
    }
}
