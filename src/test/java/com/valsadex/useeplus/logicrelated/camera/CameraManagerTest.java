/*
 * Drives CameraManager against a played OTG camera and a played UVC camera on Robolectric's USB
 * shadows, with the test itself registered as every listener the screens use. Each callback pushes
 * a short string, a path or a bitmap onto a blocking queue. The helpers next and show run the main
 * looper while polling those queues, so callbacks posted to the main thread are delivered and
 * awaited in order. Both tests share the scenario in camera(): online, a rotated black-and-white
 * frame, two photos, a video, a device-key photo, then offline.
 */
package com.valsadex.useeplus.logicrelated.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;

import com.jiangdg.usbcamera.PlayedUvcCamera;
import com.rensabex.PlayedOtgCamera;
import com.serenegiant.usb.widget.UVCCameraTextureView;
import com.valsadex.useeplus.WDApplication;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Both cameras, played on the USB shadows, through CameraManager as the screens use it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PlayedUvcCamera.Request.class, PlayedUvcCamera.Usb.class})
public class CameraManagerTest implements CameraEventObserver.OfflineListener, CameraEventObserver.OnAcceptBitmapListener,
        CameraEventObserver.OnTakePhotoOrRecoderListener, CameraEventObserver.OnKeyPhotoOrRecoderListener {

    // Listener output, read in arrival order; each event carries a thread check, so a callback on
    // the wrong thread fails the equality assert.
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> mPaths = new LinkedBlockingQueue<>();
    private final BlockingQueue<Bitmap> mFrames = new LinkedBlockingQueue<>();
    private final Context mContext = RuntimeEnvironment.getApplication();
    private CameraManager mManager;

    // Like Runnable but allowed to throw, so plug, frame and key actions can call methods that
    // throw checked exceptions.
    private interface Step {
        void run() throws Exception;
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An encoder whose input buffers hold a whole frame (Robolectric's default holds 512 bytes).
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        // A fresh manager for each test (made after the holder's own, so that OTG frames reach it).
        CameraManager.getInstance();
        // The programme type is static and is expected back at 0 after going offline, so every
        // test also starts from 0.
        CameraManager.mProgrammeType = 0;
        // Code that calls CameraManager.getInstance() now gets this manager, whose listeners are
        // this test.
        CameraManager.CameraManagerWDHolder.instance = mManager = new CameraManager();
        WDApplication.getInstance().init();
        mManager.setOnOfflineListener(this);
        mManager.setOnAcceptBitmapListener(this, false);
        mManager.setOnOnKeyPhotoOrRecoderListener(this);
    }

    @Test(timeout = 60000)
    public void otgCameraThroughCameraManager() throws Exception {
        PlayedOtgCamera camera = PlayedOtgCamera.plugIn(mContext);
        try {
            // The OTG camera needs no open step, and its unplug is also announced with the
            // system's detach broadcast.
            camera(6, () -> { }, () -> camera.sendFrame(jpeg()), () -> {
                camera.sendKey(1);
                camera.sendFrame(jpeg());
            }, () -> {
                camera.unplug();
                mContext.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
            });
        } finally {
            // Ends the played camera's watchdog even when an assertion fails.
            PlayedOtgCamera.endWatchdog();
        }
    }

    @Test(timeout = 60000)
    public void uvcCameraThroughCameraManager() throws Exception {
        PlayedUvcCamera camera = PlayedUvcCamera.plugIn(true);
        // A real activity hosts the texture view that openOtgCamera is given for the UVC camera.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        camera(7, () -> mManager.openOtgCamera(activity, new UVCCameraTextureView(activity, null)),
                () -> camera.sendFrame(jpeg()), () -> camera.sendStatus(1), camera::unplug);
    }

    /**
     * Online, a rotated black-and-white frame, a photo, a video, a device key, offline.
     */
    private void camera(int programme, Step open, Step frame, Step key, Step unplug) throws Exception {
        // Starts detection of the plugged camera; the online event is expected to carry the
        // programme type, 6 in the OTG test and 7 in the UVC test.
        mManager.checkOtgCamera(mContext);
        // onOnlineListener comes on the main thread, after CameraManager selected the programme.
        assertEquals("online " + programme, next(mEvents));
        assertEquals(33, mManager.getDeviceOnlineStatus());
        open.run();

        mManager.setRotating();
        mManager.changeBlackWhiteModel(true);
        // jpeg() frames are 40 wide and 20 high, so after setRotating the shown frame is expected
        // at 20 by 40. Its centre pixel, red in the source, must come out as a non-black grey with
        // equal channels.
        Bitmap shown = show(frame);
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
        int pixel = shown.getPixel(10, 20);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 0 && Color.red(pixel) == Color.green(pixel)
                && Color.green(pixel) == Color.blue(pixel));

        // The listener is added by every call, and still hears each result once.
        mManager.takePhoto(shown, this);
        mManager.takePhoto(shown, this);
        // Two calls give two results. Each is expected as code 1 with success, plus a .jpg under
        // the camera data folder that decodes back to a bitmap.
        for (int i = 0; i < 2; i++) {
            assertEquals("1 true", next(mEvents));
            String photo = next(mPaths);
            assertTrue(photo, photo.startsWith(AppPathInfo.getSaveCameraDataPath2AndroidO()) && photo.endsWith(".jpg"));
            byte[] jpeg = Files.readAllBytes(new File(photo).toPath());
            assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        }

        mManager.startVideoRecoder();
        for (int i = 0; i < 4; i++) {
            show(frame);
        }
        // 300 ms spans about three of those 83 ms periods.
        Thread.sleep(300); // the UVC camera's recorder takes the shown frame every 83 ms
        mManager.stopVideoRecoder(this);
        // The recording reports code 2 and a non-empty .mp4.
        assertEquals("2 true", next(mEvents));
        String video = next(mPaths);
        assertTrue(video, video.startsWith(AppPathInfo.getSaveCameraDataPath2AndroidO()) && video.endsWith(".mp4"));
        assertTrue(new File(video).length() > 0);

        key.run();
        assertEquals("key photo", next(mEvents));

        unplug.run();
        assertEquals("offline", next(mEvents));
        // Offline brings the status from 33 down to 31 and the static programme type back to 0.
        assertEquals(31, mManager.getDeviceOnlineStatus());
        assertEquals(0, CameraManager.mProgrammeType);
    }

    /** Sends frames until one is shown (a camera just opened may still drop some). */
    private Bitmap show(Step frame) throws Exception {
        // At most 50 frames, each followed by four looper runs with 50 ms polls, so roughly 10 s
        // before giving up.
        for (int i = 0; i < 50; i++) {
            frame.run();
            for (int j = 0; j < 4; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                Bitmap shown = mFrames.poll(50, TimeUnit.MILLISECONDS);
                if (shown != null) {
                    return shown;
                }
            }
        }
        throw new AssertionError("no frame shown");
    }

    /** Runs the main looper until the queue has something (10 s at most). */
    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // 200 rounds of a main-looper idle and a 50 ms poll make the 10 s limit; the idle is what
        // lets callbacks posted to the main thread run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T item = queue.poll(50, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("nothing came");
    }

    /** A red 40x20 JPEG. */
    private static byte[] jpeg() {
        // Wider than high (40 by 20), so a rotation shows up as swapped sides.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // Callbacks use this to record whether they were delivered on the main thread.
    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void onOnlineListener() {
        // Records the programme type as it is at the moment of the callback, which camera()
        // compares with the expected number.
        mEvents.add(onMain() ? "online " + CameraManager.mProgrammeType : "online off the main thread");
    }

    @Override
    public void onOfflineListener() {
        mEvents.add(onMain() ? "offline" : "offline off the main thread");
    }

    @Override
    public void onAcceptBitmap(Bitmap bitmap) {
        mFrames.add(bitmap);
    }

    @Override
    public void onTakePhotoOrRecoderListener(boolean isSuccessful, String savePath, int recoderOrPhoto) {
        // The code and success flag go to the event queue and the path to its own queue, so each
        // result can be paired with its file.
        mEvents.add(recoderOrPhoto + " " + isSuccessful);
        mPaths.add(savePath);
    }

    @Override
    public void onKeyTakePhoto() {
        mEvents.add("key photo");
    }

    @Override
    public void onKeyRecoderBegin() {
        mEvents.add("key record");
    }

    @Override
    public void onKeyRecoderEnd() {
        mEvents.add("key end");
    }

    // The update, connecting and error callbacks are not checked by these tests.
    @Override
    public void onUpdataDeviceListener() {
    }

    @Override
    public void onConnectingListener() {
    }

    @Override
    public void onConnectErrorListener(int errorCode) {
    }
}
