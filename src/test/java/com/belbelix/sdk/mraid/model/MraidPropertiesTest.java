/*
 * Checks parsing of resize properties from the raw string map an MRAID command carries, and the
 * mapping of forced orientation names to ActivityInfo constants.
 */
package com.belbelix.sdk.mraid.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MraidPropertiesTest {

	/**
	 * Offsets stay fixed at 10 and -20 while width, height and allowOffscreen vary; a null
	 * allowOffscreen is stored as a null value.
	 */
	private static Map<String, String> resize(String width, String height, String allowOffscreen) {
		final Map<String, String> raw = new HashMap<>();
		raw.put("width", width);
		raw.put("height", height);
		raw.put("offsetX", "10");
		raw.put("offsetY", "-20");
		raw.put("allowOffscreen", allowOffscreen);
		return raw;
	}

	@Test
	public void resizePropertiesAreReadAndScaledToPixels() {
		// "TRUE" in upper case still counts as true.
		final ResizeProperties properties =
				new ResizeProperties.ResizePropertiesParser(resize("320", "50", "TRUE")).toResizeProperties();
		assertEquals(320, properties.getWidth());
		assertEquals(-20, properties.getOffsetY());
		assertTrue(properties.isAllowOffscreen());
		final float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		// Height is converted from dp to pixels and truncated by the int cast, e.g. 50 at density
		// 1.5 gives 75.
		assertEquals((int) (50 * density), properties.getHeightPx(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void resizePropertiesNeedEveryNumber() {
		// An empty or non-numeric width makes the whole result null.
		assertNull(new ResizeProperties.ResizePropertiesParser(resize("", "50", "true")).toResizeProperties());
		assertNull(new ResizeProperties.ResizePropertiesParser(resize("wide", "50", "true")).toResizeProperties());
		// A missing allowOffscreen value reads as false.
		assertFalse(new ResizeProperties.ResizePropertiesParser(resize("320", "50", null))
				.toResizeProperties().isAllowOffscreen());
	}

	@Test
	public void forcedOrientationMapsToActivityConstants() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, new OrientationProperties(false, "portrait").getOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, new OrientationProperties(false, "landscape").getOrientation());
		// An unknown name maps to -1, the same value the default properties give.
		assertEquals(-1, new OrientationProperties(false, "sideways").getOrientation());
		assertEquals(-1, OrientationProperties.createDefault().getOrientation());
	}
}
