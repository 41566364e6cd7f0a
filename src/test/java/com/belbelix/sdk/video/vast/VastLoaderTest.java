/*
 * Runs VastLoader on VAST documents from the creatives folder, with {{SERVER}} replaced by the
 * local server's address, and inspects the VastModel it builds. A wrapper document makes the
 * loader fetch its inner document from the server, so the tests check both the request log and the
 * merged model. Rejected documents throw IOException and have their Error URL requested with a
 * VAST error code. Progress trackings are driven through an EventTracker built from a loaded
 * model, feeding it positions by hand.
 */
package com.belbelix.sdk.video.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belbelix.sdk.vast.domain.TrackingEvent;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.stub.PageHost;
import com.belbelix.stub.StubAdServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VastLoaderTest {

    private StubAdServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer(new File("stubs/creatives").getAbsoluteFile()).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Applies the same {{SERVER}} substitution the server applies to the files it serves, so
     * documents read straight from disk point at this server.
     */
    private String creative(String name) throws IOException {
        return new String(Files.readAllBytes(new File("stubs/creatives", name).toPath()), StandardCharsets.UTF_8)
                .replace("{{SERVER}}", server.url());
    }

    /**
     * The model is read as soon as load() returns; a document the loader rejects surfaces as
     * IOException from load().
     */
    private VastModel load(String vast) throws IOException {
        final VastLoader loader = new VastLoader(RuntimeEnvironment.getApplication(), vast);
        loader.load();
        return loader.getVastModel();
    }

    /**
     * Collects, in model order, the URLs of trackings whose event code equals the given one.
     */
    private static List<String> urls(VastModel model, int eventCode) {
        final List<String> urls = new ArrayList<>();
        for (TrackingEvent event : model.trackings) {
            if (event.eventCode == eventCode) {
                urls.add(event.url);
            }
        }
        return urls;
    }

    @Test
    public void wrapperBringsItsInnerAdAndAddsItsTrackings() throws Exception {
        final VastModel model = load(creative("video-wrapper.xml"));

        // The wrapper's inner document must have been fetched from the server.
        assertTrue(server.requests().contains("GET /creatives/video.xml"));
        assertEquals(server.url() + "creatives/video.mp4", model.mediaModel.mediaUrl);
        assertEquals(20000, model.mediaModel.expectedDurationMillis);
        assertEquals("https://example.com/video-landing", model.mediaModel.videoClickThroughUrl);
        // The wrapper's own impression is added next to the inner document's, under the same event
        // code.
        assertTrue(urls(model, 2).contains(server.url() + "track?event=impression"));
        assertTrue(urls(model, 2).contains(server.url() + "track?event=wrapperImpression"));
        // Event code 12 also ends up holding two URLs in the merged model.
        assertEquals(2, urls(model, 12).size());
        assertEquals(5000, model.iconModel.offset);
        assertEquals("https://example.com/adchoices", model.iconModel.clickThroughUrl);
        // The inner ad's icon and companion come through the wrapper with their click-through
        // URLs.
        assertNotNull(model.companionAdModel);
        assertEquals("https://example.com/companion", model.companionAdModel.clickThroughUrl);
    }

    @Test
    public void vpaidMediaIsPickedWithItsApiFramework() throws Exception {
        final VastModel model = load(creative("vpaid.xml"));
        // The media file marked with the VPAID framework is chosen, and its script URL becomes the
        // media URL.
        assertEquals("VPAID", model.mediaModel.apiFramework);
        assertEquals(server.url() + "creatives/vpaid-creative.js", model.mediaModel.mediaUrl);
    }

    @Test
    public void documentErrorsFailTheLoadAndHitTheErrorUrl() throws Exception {
        // The Error URL carries an [ERRORCODE] macro, which is replaced by the numeric code in the
        // requests awaited below.
        final String error = "<Error><![CDATA[" + server.url() + "track?event=error&code=[ERRORCODE]]]></Error>";
        try {
            // Malformed XML fails the load with IOException.
            load("<VAST version=\"3.0\"><Ad></Creative></VAST>");
            fail("bad XML");
        } catch (IOException expected) {
        }

        try {
            // A VAST root with no version and no Ad fails, and its Error URL is hit with code 101.
            load("<VAST>" + error + "</VAST>");
            fail("no version, no ad");
        } catch (IOException expected) {
        }
        PageHost.runUntil(server.served("GET /track?event=error&code=101", 1));

        try {
            // The video type is changed to video/x-flv and the companion creative is removed,
            // which leaves no playable media and gives code 403.
            load(creative("video.xml").replace("video/mp4", "video/x-flv")
                    .replaceAll("(?s)<Creative id=\"companion\">.*</Creative>", ""));
            fail("no playable media");
        } catch (IOException expected) {
        }
        PageHost.runUntil(server.served("GET /track?event=error&code=403", 1));

        // An older version than 3.0 is reported, a newer one is not, and both ads still load.
        assertNotNull(load(creative("video.xml").replace("<VAST version=\"3.0\">", "<VAST version=\"4.0\">" + error)).mediaModel);
        Thread.sleep(200);
        assertFalse(server.requests().contains("GET /track?event=error&code=102"));
        // Version 2.0 loads as well but sends code 102.
        assertNotNull(load(creative("video.xml").replace("<VAST version=\"3.0\">", "<VAST version=\"2.0\">" + error)).mediaModel);
        PageHost.runUntil(server.served("GET /track?event=error&code=102", 1));
    }

    @Test
    public void anAdOfASequenceBringsItsMediaAndCompanion() throws Exception {
        // A sequence attribute on the Ad still lets its media and companion load.
        final VastModel model = load(creative("video.xml").replace("<Ad id=\"sample-video\">", "<Ad id=\"sample-video\" sequence=\"2\">"));
        assertEquals(server.url() + "creatives/video.mp4", model.mediaModel.mediaUrl);
        assertNotNull(model.companionAdModel);
    }

    @Test
    public void progressTrackingsWaitForTheirOffsetAndFireOnce() throws Exception {
        // Adds two progress trackings, one at 5 s and one at 50%.
        final VastModel model = load(creative("video.xml").replace("</TrackingEvents>",
                "<Tracking event=\"progress\" offset=\"00:00:05.000\"><![CDATA[" + server.url() + "track?event=at5s]]></Tracking>"
                        + "<Tracking event=\"progress\" offset=\"50%\"><![CDATA[" + server.url() + "track?event=atHalf]]></Tracking>"
                        + "</TrackingEvents>"));
        final EventTracker tracker = EventTracker.buildDefault(model);

        // At 3000 of 20000 ms neither offset has passed.
        tracker.progress(3000, 20000);
        Thread.sleep(200);
        assertFalse(server.requests().contains("GET /track?event=at5s"));
        // At 6000 ms only the 5 s tracking is due, because 50% of 20000 is 10000 ms.
        tracker.progress(6000, 20000);
        PageHost.runUntil(server.served("GET /track?event=at5s", 1));
        assertFalse(server.requests().contains("GET /track?event=atHalf"));
        // Two calls at or past 10000 ms; at5s is passed again, and each tracking must still be
        // requested exactly once.
        tracker.progress(10000, 20000);
        tracker.progress(11000, 20000);
        PageHost.runUntil(server.served("GET /track?event=atHalf", 1));
        Thread.sleep(200);
        assertEquals(1, Collections.frequency(server.requests(), "GET /track?event=at5s"));
        assertEquals(1, Collections.frequency(server.requests(), "GET /track?event=atHalf"));
    }
}
