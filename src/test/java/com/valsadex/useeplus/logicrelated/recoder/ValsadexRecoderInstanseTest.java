package com.valsadex.useeplus.logicrelated.recoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ValsadexRecoderInstanseTest {

    @Test(timeout = 20000)
    public void framesBecomeMp4AndEndIsReported() throws Exception {
        // Host encoder with a real frame-sized input buffer (Robolectric's default is 512 bytes).
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        File mp4 = File.createTempFile("rec", ".mp4");
        mp4.deleteOnExit();
        BlockingQueue<Boolean> end = new ArrayBlockingQueue<>(1);
        ValsadexRecoderInstanse rec = ValsadexRecoderInstanse.getInstance();
        rec.startRecoder(mp4.getPath(), 64, 48, end::add);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        for (int i = 0; i < 3; i++) {
            rec.addRecoderFrame(frame);
        }
        rec.stopRecoder();
        assertEquals(true, end.poll(15, TimeUnit.SECONDS));
        assertTrue(mp4.length() > 0);

        // A size the encoder cannot take is reported as a failure at once.
        rec.startRecoder(mp4.getPath(), 0, 0, end::add);
        assertEquals(false, end.poll(1, TimeUnit.SECONDS));
    }
}
