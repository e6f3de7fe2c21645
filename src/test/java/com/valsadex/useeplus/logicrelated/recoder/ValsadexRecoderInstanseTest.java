/*
 * Checks, through the singleton, that a recorder started with a zero frame size reports failure to
 * its delegate at once.
 */
package com.valsadex.useeplus.logicrelated.recoder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ValsadexRecoderInstanseTest {

    /** Started before any frame was seen (size 0): the delegate hears false at once, nothing runs on. */
    @Test(timeout = 10000)
    public void aRecorderThatCannotStartReportsFailure() throws Exception {
        // Room for two reports, so a second report after stop would still be caught by the last
        // poll.
        BlockingQueue<Boolean> end = new ArrayBlockingQueue<>(2);
        File mp4 = File.createTempFile("rec", ".mp4");
        mp4.deleteOnExit();
        ValsadexRecoderInstanse.getInstance().startRecoder(mp4.getPath(), 0, 0, end::add);
        assertEquals(false, end.poll(1, TimeUnit.SECONDS));
        ValsadexRecoderInstanse.getInstance().stopRecoder();
        // Stopping after the failed start must not report again within 200 ms.
        assertEquals(null, end.poll(200, TimeUnit.MILLISECONDS));
    }
}
