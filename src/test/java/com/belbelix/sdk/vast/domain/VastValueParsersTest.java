/*
 * Checks the small value parsers of the VAST domain model one at a time: durations read from a
 * Duration tag or from text, skip offsets in clock or percent form, dotted version numbers, and
 * static resources turned into HTML. Each test feeds literal text, through an XML pull parser
 * where the builder reads a tag, and asserts either the parsed value or that the builder yields
 * null for input outside the accepted forms.
 */
package com.belbelix.sdk.vast.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class VastValueParsersTest {

	/**
	 * Wraps the literal as a UTF-8 byte stream and hands it to XmlParsers, so each builder reads a
	 * real tag from the parser it is given.
	 */
	private static XmlPullParser parserOn(String xml) throws Exception {
		return XmlParsers.createParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void durationIsReadFromTheTagAsMilliseconds() throws Exception {
		final Duration duration = new Duration.DurationBuilder(parserOn("<Duration>00:01:30.5</Duration>")).build();
		// 00:01:30.5 is 0 h, 1 min and 30.5 s, so 60000 + 30500 = 90500 ms.
		assertEquals(90500L, duration.millis);
	}

	@Test
	public void durationWithoutThreePartsOrTextIsAbsent() {
		final Duration.DurationBuilder builder = new Duration.DurationBuilder();
		// Two colon-separated parts and empty text both parse to null, and a builder given no tag
		// builds null as well.
		assertNull(builder.parse("01:30"));
		assertNull(builder.parse(""));
		assertNull(builder.build());
	}

	@Test(expected = NumberFormatException.class)
	public void durationWithNonNumericPartThrows() {
		// A non-numeric hour part is not caught, so it surfaces as NumberFormatException instead
		// of null.
		new Duration.DurationBuilder().parse("aa:01:30");
	}

	@Test
	public void timeSkipOffsetIsReachedOnlyPastTheOffset() {
		final SkipOffset offset = new SkipOffset.SkipOffsetBuilder("00:00:05.250").build();
		// 00:00:05.250 is 5250 ms, and the offset counts as reached only once the position is
		// strictly past it: 5250 is not enough, 5251 is.
		assertFalse(offset.isReached(10000, 5250));
		assertTrue(offset.isReached(10000, 5251));
	}

	@Test
	public void percentSkipOffsetIsReachedAtThePercent() {
		final SkipOffset offset = new SkipOffset.SkipOffsetBuilder("25%").build();
		// 25% of 12000 ms is 3000 ms; unlike the clock form, reaching exactly that position
		// counts.
		assertFalse(offset.isReached(12000, 2999));
		assertTrue(offset.isReached(12000, 3000));
		assertFalse("no duration never reaches", offset.isReached(0, 3000));
		assertFalse("negative position never reaches", offset.isReached(12000, -1));
	}

	@Test
	public void skipOffsetOutsideBothFormsIsAbsent() {
		// Percentages above 100, units other than the clock form, and null all build null.
		assertNull(new SkipOffset.SkipOffsetBuilder("101%").build());
		assertNull(new SkipOffset.SkipOffsetBuilder("5s").build());
		assertNull(new SkipOffset.SkipOffsetBuilder((String) null).build());
	}

	@Test
	public void versionsCompareByMajorMinorThenPatch() {
		assertTrue(Version.parse("2.0").compareTo(Version.parse("3.0")) < 0);
		// 3.1 is greater than 3.0.9 because the minor part decides before the patch, and a missing
		// patch equals patch 0 while toString keeps the form as given.
		assertTrue(Version.parse("3.1").compareTo(Version.parse("3.0.9")) > 0);
		assertEquals(Version.parse("4.0"), Version.parse("4.0.0"));
		assertEquals("4.0", Version.parse("4.0").toString());
	}

	@Test
	public void versionNeedsMajorAndMinor() {
		// A bare major and null both give null instead of throwing.
		assertNull(Version.parse("4"));
		assertNull(Version.parse(null));
	}

	@Test
	public void staticResourceKnowsImagesAndScriptsOnly() throws Exception {
		final StaticResource image = new StaticResource.StaticResourceBuilder(parserOn(
				"<StaticResource creativeType=\"image/png\">http://host/a.png?x=1&amp;y=2</StaticResource>")).build();
		assertEquals(StaticResource.CreativeType.IMAGE, image.type);
		assertTrue(image.toHtml().contains("<img src=\"http://host/a.png?x=1&amp;y=2\""));

		final StaticResource script = new StaticResource.StaticResourceBuilder(parserOn(
				"<StaticResource creativeType=\"application/x-javascript\">http://host/a.js</StaticResource>")).build();
		// A JavaScript resource becomes a script tag with the URL as its src and no body.
		assertEquals("<script src=\"http://host/a.js\"></script>", script.toHtml());

		// A video type and an empty body both build null.
		assertNull(new StaticResource.StaticResourceBuilder(parserOn(
				"<StaticResource creativeType=\"video/mp4\">http://host/a.mp4</StaticResource>")).build());
		assertNull(new StaticResource.StaticResourceBuilder(parserOn(
				"<StaticResource creativeType=\"image/png\"></StaticResource>")).build());
	}
}
