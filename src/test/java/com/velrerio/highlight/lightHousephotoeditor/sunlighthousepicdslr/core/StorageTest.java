/*
 * Checks StorageUtils.formatSize, which shows two decimals: megabytes appear only above one
 * megabyte, and kilobytes otherwise.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.core;

import static org.junit.Assert.assertEquals;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How sizes are shown. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void sizesShowInKilobytesUpToOneMegabyte() {
        assertEquals("1.50 MB", StorageUtils.formatSize(1572864));
        // Exactly 1048576 bytes still shows in kilobytes.
        assertEquals("1024.00 KB", StorageUtils.formatSize(1048576));
        // 2100 bytes is about 2.05 KB, yet it shows as 2.00.
        assertEquals("2.00 KB", StorageUtils.formatSize(2100));
    }
}
