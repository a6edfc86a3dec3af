package com.solrifen.urgencycall.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MimeTypesTest {

    @Test
    public void typeFollowsTheLastExtensionInAnyCase() {
        assertEquals("video/mp4", MimeTypes.getMimeType("file:///data/a.b/rec_1.MP4"));
        assertEquals("video/3gpp", MimeTypes.getMimeType("http://h/v/clip.3gp"));
        assertEquals("video/x-ms-wmv", MimeTypes.getMimeType("clip.wmv"));
        assertEquals("image/jpeg", MimeTypes.getMimeType("t.jpeg"));
        // The dot in the folder a.b is not taken as an extension.
        assertEquals("*/*", MimeTypes.getMimeType("/data/a.b/noext"));
        assertEquals("*/*", MimeTypes.getMimeType("x.unknown"));
        assertEquals("*/*", MimeTypes.getMimeType(null));
    }
}
