/*
 * Runs the network calls against a StubAdServer whose creatives folder is a temporary folder
 * filled in startServer. The tests cover a handshake followed by get-ad, how a handshake reply is
 * kept in AdUnitStorage, a unit with no creative, server-side mediation over two calls, and a
 * server that cannot be reached. getAd builds a 320x50 banner GetAdCall with an empty id set, the
 * given token and request data, the unit's storage and a new HttpClient. AdUnitStorage.getInstance
 * is also called by the assertions with the same id and type, and they read there what the calls
 * left behind.
 */
package com.belbelix.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.HandshakeResponse;
import com.belbelix.sdk.network.parsers.MediationResponse;
import com.belbelix.stub.StubAdServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdServerRoundTripTest {

    @Rule
    public TemporaryFolder creatives = new TemporaryFolder();

    private StubAdServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Each creative file is named after a unit id: unit-a is answered with "<p>ad</p>", and
        // no-such-unit, which has no file, is answered EMPTY.
        Files.write(creatives.newFile("unit-a.html").toPath(), "<p>ad</p>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(creatives.getRoot(), "server-unit.html").toPath(), "<p>server</p>".getBytes(StandardCharsets.UTF_8));
        server = new StubAdServer(creatives.getRoot()).start();
        Belbelix.setServerUrl(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static GetAdCall getAd(String adUnitId, String token, String requestData) {
        return new GetAdCall(adUnitId, Collections.<String>emptySet(), AdType.BANNER,
                BannerSize.BANNER_SIZE_320x50, token, requestData,
                AdUnitStorage.getInstance(adUnitId, AdType.BANNER), new HttpClient());
    }

    @Test
    public void handshakeThenGetAdBringsTheCreative() throws Exception {
        // With no token and no request data, the call has to handshake first and then ask for the
        // ad.
        final MediationResponse response = getAd("unit-a", null, null).execute(context);

        assertEquals(ResponseStatus.OK, response.getStatus());
        assertEquals(30, response.getRefreshInterval());
        final ShowAdCommand show = (ShowAdCommand) response.getCommands().get(0);
        assertEquals("<p>ad</p>", show.getHtml());
        assertEquals(Collections.singletonList(server.url() + "impression?unit=unit-a"), show.getCallbacks().impressionUrls);
        // The handshake reply is kept in the unit's storage after the call.
        assertTrue(AdUnitStorage.getInstance("unit-a", AdType.BANNER).hasHandshake());
        // The sized ad unit of a get-ad call names its type, as the handshake's does.
        assertEquals(AdType.BANNER, ApiRequest.buildAdUnit(context, "unit-a", BannerSize.BANNER_SIZE_320x50, AdType.BANNER).get("type"));

        // A second call for the same unit: the request log shows it reused the stored handshake
        // and posted only get-ad.
        getAd("unit-a", null, null).execute(context);
        final List<String> requests = server.requests();
        assertEquals("one handshake, kept for the second request",
                java.util.Arrays.asList("POST /handshake", "POST /getad", "POST /getad"), requests);
    }

    @Test
    public void handshakeKeepsItsReplyInTheStorage() throws Exception {
        final AdUnitStorage storage = AdUnitStorage.getInstance("unit-h", AdType.NATIVE);
        final HandshakeResponse response = new HandshakeCall("unit-h", Collections.<String>emptySet(),
                AdType.NATIVE, storage, new HttpClient()).execute(context);

        // The endpoint from the handshake reply is the server URL with getad appended, and its key
        // and impression options, with 50 as the minimum visible percent, are kept in the storage.
        assertEquals(server.url() + "getad", response.getEndpoint());
        assertEquals(response.getHandshake().getKey(), storage.getHandshakeKey());
        assertEquals(50, storage.getImpressionOptions().minVisiblePercent);
    }

    @Test
    public void unitWithoutCreativeIsEmpty() throws Exception {
        final MediationResponse response = getAd("no-such-unit", null, null).execute(context);

        assertEquals(ResponseStatus.EMPTY, response.getStatus());
        assertTrue(response.getCommands().isEmpty());
    }

    @Test
    public void serverSideUnitAnswersWithTheCreativeOnTheSecondCall() throws Exception {
        // For a server-side unit, the first answer is a GetServerAdCommand whose request data is
        // the unit id.
        final GetServerAdCommand server = (GetServerAdCommand) getAd("server-unit", null, null)
                .execute(context).getCommands().get(0);
        assertEquals("server-unit", server.getRequestData());

        // Passing that command's token and request data to a second call yields the creative, and
        // the ShowAdCommand carries the same mediation token.
        final MediationResponse second = getAd("server-unit", server.getMediationToken(), server.getRequestData())
                .execute(context);
        final ShowAdCommand show = (ShowAdCommand) second.getCommands().get(0);
        assertEquals("<p>server</p>", show.getHtml());
        assertEquals(server.getMediationToken(), show.getMediationToken());
    }

    @Test
    public void unreachableServerFailsTheCall() {
        // Nothing is expected to listen on port 1 of localhost, so the connection fails with an
        // IOException.
        Belbelix.setServerUrl("http://127.0.0.1:1/");
        try {
            getAd("unit-down", null, null).execute(context);
            // An AssertionError is not an IOException, so if execute returns normally, it escapes
            // the catch and fails the test.
            throw new AssertionError("no failure");
        } catch (java.io.IOException expected) {
            // The failed call leaves the unit with neither a handshake nor an endpoint.
            assertFalse(AdUnitStorage.getInstance("unit-down", AdType.BANNER).hasHandshake());
            assertNull(AdUnitStorage.getInstance("unit-down", AdType.BANNER).getEndpoint());
        }
    }
}
