/*
 * Manages one USB camera attached over OTG as a lazily created singleton. openOtgCamera starts one
 * watchdog thread that polls every 100 ms and, by the volatile flags haveotg and isup, opens the
 * first device UsbManager lists, reopens it when the destoytimes generation changes, sends connect
 * or disconnect commands, or closes it. Opening takes one of three paths chosen by ctype and
 * linuxtype: a handle-only path with a handshake, an Android bulk path, or a native path that
 * connects by file descriptor, bus and device number. The first two run a Java read thread that
 * feeds frames to native code. Teardown bumps otgstarttime so read threads stop, releases the
 * handle, bumps destoytimes and reports through OtgCallBack.
 */
package com.rensabex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rensabex.CallBack.OtgCallBack;
import com.rensabex.OTGCameraHandle.OTGDeviceHandle;
import com.rensabex.otgcameralibusb.OtgFirmwareInfo;
import com.ixlavo.LogManagerWD;
import com.ixlavo.LogWD;
import com.rensabex.otgcameralibusb.OtgCameraLibUSB;

import java.util.HashMap;
import java.util.Iterator;

public class OtgCameraApi {

	/**
	 * Values nativeOtgCameraConnect can return into linuxtype; when ctype is nonzero they pick the
	 * open, send and teardown routines.
	 */
	public static final int OTG_ANDROID_BULK_TYPE = 1;
	public static final int OTG_LINUXBULK_TYPE = 2;
	/**
	 * Log directory handed to the native library by init, read once when the class loads.
	 */
	public static String APP_SDCARD = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Native camera object from nativeOtgCameraCreate; zero means none, and the linux teardown
	 * resets it to zero.
	 */
	public long mCameraPtr = 0;
	public OtgCameraLibUSB gOtgCameraLibUSB = null;
	Context mContext;
	Thread readThread;
	Thread threadid2;
	/**
	 * Makes init run its setup only once for the singleton, however many open paths call it.
	 */
	private boolean isInit = false;
	/**
	 * Only takes effect if set before the first init, which passes it to native logging as 1 or 0.
	 */
	public boolean log_switch = false;
	private int lic = 0;
	/**
	 * Set to 1 by the linux and Android paths, or to openvideo's result (1 or 2) on the ctype 0
	 * path. It picks the first sendsig argument (11 for 1, else 12) and the connect or disconnect
	 * frame.
	 */
	int cameratype = 0;
	/**
	 * Set by openOtgCamera and cleared by destoryUStorageDeviceModule; volatile because the
	 * watchdog thread reads it.
	 */
	private volatile boolean haveotg = false;
	/**
	 * Toggled by restoreOtgCamera and stopOtgCamera; the watchdog connects while true and
	 * disconnects after a delay while false.
	 */
	private volatile boolean isup = true;
	/**
	 * Never reset to false, so one watchdog thread runs for the life of the process.
	 */
	private boolean checkthread = false;
	private boolean haveopen = false;
	/**
	 * Counts watchdog ticks while stopped; with maxtimes 5 the disconnect goes out on the sixth
	 * tick, roughly 600 ms after stopOtgCamera.
	 */
	private int times = 0;
	private int maxtimes = 5;
	/**
	 * Generation counter, bumped by every teardown and by destoryUStorageDeviceModule; a
	 * successful open copies it into lastdestoytimes, and a mismatch while open makes the watchdog
	 * close and reopen.
	 */
	private volatile int destoytimes = 1;
	public static final int EROOR_OPEN_NOTIFY = 5;
	/**
	 * Consecutive failed opens, capped at 10000; the failure signal fires only when it reaches
	 * EROOR_OPEN_NOTIFY, once per run of failures, and a success resets it.
	 */
	private int error_open_num =0;
	private int lastdestoytimes = 0;
	private boolean isconnect = false;
	/**
	 * Session counter; each read thread captures it and exits once a later open or teardown
	 * changes it.
	 */
	private int otgstarttime = 0;

	private OTGDeviceHandle mOTGDeviceHandle = null;
    /**
     * Returns the package name of the context stored by openOtgCamera; any exception, including a
     * NullPointerException when no context is stored yet, is printed and yields null.
     */
    public synchronized   String ttt() {
        String packageName = null;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            packageName = info.packageName;
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return packageName;
    }
	/**
	 * One-time setup run at the start of every open path and of checkver: opens native logging
	 * into APP_SDCARD, then starts the OtgCallBack loop with the given context.
	 */
	public void init(Context context) {
		if (isInit == false) {
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "begin2");
			isInit = true;
			if (log_switch) {
				LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "dirpath" + APP_SDCARD);
				gOtgCameraLibUSB.nativeOtgCameraOpenLog(APP_SDCARD, this, 1);
				LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "dirpath" + APP_SDCARD);
			} else {
				LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "dirpath2" + APP_SDCARD);
				gOtgCameraLibUSB.nativeOtgCameraOpenLog(APP_SDCARD, this, 0);
				LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "dirpath2" + APP_SDCARD);
			}
			OtgCallBack.getInstance().loop(context);
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "end");
		}
	}

	/**
	 * Only sets the flag; the watchdog reconnects on its next tick. Always returns 0.
	 */
	public int restoreOtgCamera() {
		isup = true;
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "restoreOtgCamera=" + haveotg + " isup=" + isup);
		return 0;
	}

	/**
	 * Leaves the device open; the watchdog waits maxtimes ticks, then sends a disconnect if
	 * connected. Always returns 0.
	 */
	public int stopOtgCamera() {
		isup = false;

		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "stopOtgCamera=" + haveotg + " isup=" + isup);
		return 0;
	}

	/**
	 * Fallback usbfs root when the device name yields no prefix.
	 */
	private final static String DEFAULT_USBFS = "/dev/bus/usb";



	/**
	 * Stores the context and marks a device as present, then returns 0 at once. The watchdog finds
	 * the device through UsbManager on its own, so open failures surface only through logs and
	 * OtgCallBack signals.
	 */
	public int openOtgCamera(Context mContext, UsbDevice device) {
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "openOtgCamera begin3");
		haveotg = true;
		this.mContext = mContext;
		// A later call only refreshes haveotg and the context; the running watchdog picks them up.
		if (checkthread == true)
			return 0;
		checkthread = true;
		// Watchdog thread: opens, reconnects and closes the device as the state flags change
		(new Thread() {
			public void run() {
				LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "checkthread=" + checkthread + " isInit=" + isInit);
				LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "1haveotg=" + haveotg + " isup=" + isup);
				while (checkthread) {
					if (haveotg && isup) {
						// Nothing open yet: try to open on every tick until it succeeds.
						if (!haveopen) {
							int ret = checkOtgDevice(OtgCameraApi.this.mContext);
							LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "checkOtgDevice=" + ret);
							if (ret == 0) {
								error_open_num = 0;
							} else {
								if (error_open_num < 10000) {
									error_open_num++;
								}
								if (error_open_num == EROOR_OPEN_NOTIFY) {
									if (cameratype == 1)
										OtgCallBack.getInstance().sendsig(11, 6);
									else
										OtgCallBack.getInstance().sendsig(12, 6);
								}
								LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "error_open_num=" + error_open_num);
								// Together with the sleep at the end of the loop, a failure spaces
								// retries about 200 ms apart.
								SystemClock.sleep(100);
							}
						} else {
							// Still open, but the generation changed, as when
							// destoryUStorageDeviceModule and openOtgCamera run between two ticks:
							// close the old session and open anew in the same tick.
							if (lastdestoytimes != destoytimes) {
								LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "destoryUStorageDeviceModule_unlock stop otg first");
								destoryUStorageDeviceModule_unlock();
								int ret = checkOtgDevice(OtgCameraApi.this.mContext);
								LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "checkOtgDevice2=" + ret);
								if (ret == 0) {
									error_open_num = 0;
								} else {
									if (error_open_num < 10000) {
										error_open_num++;
									}
									if (error_open_num == EROOR_OPEN_NOTIFY) {
										if (cameratype == 1)
											OtgCallBack.getInstance().sendsig(11, 6);
										else
											OtgCallBack.getInstance().sendsig(12, 6);
									}
									LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "2 error_open_num=" + error_open_num);
									SystemClock.sleep(100);
								}
							} else {
								// Open and current: send connect once after a stop; if it fails
								// the session is closed so the next tick reopens it.
								if (!isconnect) {
									LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "send_connect");
									int ret = send_connect_command();
									if (ret < 0) {
										destoryUStorageDeviceModule_unlock();
									} else {
										isconnect = true;
									}
								}
							}
						}
						// Any tick spent running restarts the stop delay from zero.
						times = 0;
					} else if (!haveotg) {
						if (haveopen) {
							LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "destoryUStorageDeviceModule_unlock not haveotg");
							destoryUStorageDeviceModule_unlock();
						}
					} else {
						// Present but stopped: count out the delay, then send disconnect once;
						// isconnect is cleared even if the send fails.
						if (!isup && haveopen) {
							if (times < maxtimes) {
								times++;
							} else if (isconnect) {
								LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "send_disconnect");
								send_disconnect_command();
								isconnect = false;
							}
						}
					}

					SystemClock.sleep(100);

				}
			}
		}).start();
		return 0;
	}

	/**
	 * Only updates flags; the watchdog does the real teardown on its next tick. Bumping
	 * destoytimes makes the watchdog reopen if openOtgCamera runs again before that tick.
	 */
	public void destoryUStorageDeviceModule() {
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "destoryUStorageDeviceModule begin");
		haveotg = false;
		destoytimes += 1;
	}

	/**
	 * Runs inside nativeOtgCameraBegincmd and nativeOtgCameraEndcmd, and every return calls
	 * Endcmd. id0 and id1 go into bytes 5 and 6, cast to their low 8 bits. Needs an open session
	 * for mOTGDeviceHandle. Returns the negative write code, 0 on acknowledgement, or -100000 on
	 * timeout.
	 */
	public int changeCamera(int id0, int id1) {
		int ret;
		gOtgCameraLibUSB.nativeOtgCameraBegincmd();
		gOtgCameraLibUSB.nativeOtgCameraSetdevflag(0);
		byte[] buf = new byte[8];

		buf[0] = (byte)0xBB;
		buf[1] = (byte) 0xAA;
		buf[2] = (byte)0x0B;
		buf[3] =(byte)0x00;
		buf[4] = (byte) 0x02;
		buf[5] = (byte)id0;
		buf[6] = (byte)id1;
		buf[7] = (byte)0x00;
		ret = mOTGDeviceHandle.writeData(buf, buf.length, 1000);
		if (ret < 0) {
			gOtgCameraLibUSB.nativeOtgCameraEndcmd();
			return ret;
		}

		gOtgCameraLibUSB.nativeOtgCameraSetfilernum(0x0f);

		// Wait up to about 3 seconds for the device to acknowledge command 11
		for(int i=0; i<300; i++ ) {
			SystemClock.sleep(10);
			if( gOtgCameraLibUSB.nativeOtgCameraCheckcmdreturn(11) == 1 ){
				gOtgCameraLibUSB.nativeOtgCameraEndcmd();
				return 0;
			}
		}
		gOtgCameraLibUSB.nativeOtgCameraEndcmd();
		return -100000;
	}

	public void setLog_switch(boolean log_switch) {
		this.log_switch = log_switch;
	}

	/**
	 * Returns -2 without a UsbManager, -3 when no device is listed or the version probe rejects
	 * it, otherwise the result of the chosen open routine.
	 */
	private int checkOtgDevice(Context mContext) {
		int intr = -6;
		UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		if (mUsbManager == null)
			return -2;

		UsbDevice mUsbDevice = acceptOTGDeviceInfo2(mContext, mUsbManager);
		if (mUsbDevice != null) {
			// ctype was just set by acceptOTGDeviceInfo2 and is passed to native code before
			// opening.
			gOtgCameraLibUSB.nativeOtgCameraYuvSetPro(ctype);
			if(ctype==0)
			{
				intr = openOtgCamera_unlock2(mContext, mUsbDevice);
			} else {
				intr = openOtgCamera_unlock(mContext, mUsbDevice);
			}
		}
		else {
			return -3;
		}
		return intr;
	}


	/**
	 * Stays 0 until a native connect succeeds, so the first nonzero-ctype open takes the linux
	 * path through openOtgCamera_unlock's else branch.
	 */
	public int linuxtype = 0;
	public int ctype = 0;
	/**
	 * Returns null when no device is listed, leaving ctype as it was. ctype follows the USB
	 * version string: "2.0" probes with checver (1 gives 1, 0 gives 0, anything else rejects the
	 * device and returns null), "1.11" gives 1 without a probe, and any other version gives 0.
	 */
	private UsbDevice acceptOTGDeviceInfo2(Context mContext , UsbManager mUsbManager)
	{

		UsbDevice mUsbDevice = null;
		HashMap<String, UsbDevice> mUsbDeviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = mUsbDeviceList.values().iterator();

		// Only the first attached device is considered
		if(deviceIterator.hasNext()){
			mUsbDevice = deviceIterator.next();
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "符合厂商型号1: " + mUsbDevice.getProductId()+" "+mUsbDevice.getVendorId());
			String usbVersion = mUsbDevice.getVersion();
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "getVersion123: " + usbVersion);
			if ("2.0".equals(usbVersion)) {
				int rettype = checkver(mContext, mUsbDevice);
				if (rettype == 1) {
					ctype = 1;
				} else if (rettype == 0) {
					ctype = 0;
				}
				else
				{
					return null;
				}
			} else if ("1.11".equals(usbVersion)) {
				ctype = 1;
			}else{
				ctype = 0;
			}
		}
		return mUsbDevice;
	}

	/**
	 * Order: init, create the native camera, open the handle, parse bus and device numbers,
	 * connect, check the connect type, start preview, then mark the session open. Each failure
	 * after the handle exists goes through the linux teardown, which also bumps destoytimes and
	 * sends the close signal.
	 */
	private int openOtgCamera_unlock_linux(Context mContext, final UsbDevice mUsbDevice)
	{
		int intr = -1;
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "begin");
		init(mContext);

		mCameraPtr = gOtgCameraLibUSB.nativeOtgCameraCreate();
		if( mCameraPtr == 0 )
		{
		    // The native object is zero here, so this returns before any handle exists.
		    gOtgCameraLibUSB.nativeOtgCameraDestroy(mCameraPtr);
		    return -1;
		}
		mOTGDeviceHandle = new OTGDeviceHandle();

		intr = mOTGDeviceHandle.initOTGDeviceHandle_linux(mContext, mUsbDevice, lic);
		if( intr < 0 )
		{
			destoryUStorageDeviceModule_unlock_linux();
			return -1;
		}
        String[] rr = null;

        // Device name looks like <usbfs>/<bus>/<device>
        String fdevname = mUsbDevice.getDeviceName();
        if( !TextUtils.isEmpty(fdevname) )
            rr = fdevname.split("/");
        int busNum = 0;
        int devNum = 0;
        // For "/dev/bus/usb/001/005" split gives ["", "dev", "bus", "usb", "001", "005"], so
        // busNum is 1 and devNum is 5.
        if( rr!= null ){
        	busNum = Integer.parseInt(rr[rr.length-2]);
        	devNum = Integer.parseInt(rr[rr.length-1]);
		}

        String usbfs = null;
        rr = null;
        fdevname = mUsbDevice.getDeviceName();
        if (!TextUtils.isEmpty(fdevname))
            rr = fdevname.split("/");
        if( rr!= null && rr.length > 2) {
            StringBuilder sUsbFSName = new StringBuilder(rr[0]);

            // Joins every part but the last two: "" + "/dev" + "/bus" + "/usb" gives
            // "/dev/bus/usb".
            for (int i = 1; i < rr.length-2; i++){
                sUsbFSName.append("/").append(rr[i]);
            }
            usbfs = sUsbFSName.toString();
        }
        if( TextUtils.isEmpty(usbfs) ) {
            usbfs = DEFAULT_USBFS;
        }

        intr = gOtgCameraLibUSB.nativeOtgCameraConnect(mCameraPtr, mUsbDevice.getVendorId(), mUsbDevice.getProductId(), mOTGDeviceHandle.getFileDescriptor(), busNum, devNum, usbfs);
		if ( intr <= 0) {
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "nativeOtgCameraConnect:" + intr);
			destoryUStorageDeviceModule_unlock_linux();
			return -1;
		}
		// Stored before the check, so a result of 1 closes this native session but sends the next
		// watchdog attempt to the Android bulk path.
		linuxtype = intr;
		if (intr == 1) {
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "new nativeOtgCameraConnect:" + intr);
			destoryUStorageDeviceModule_unlock_linux();
			return -1;
		}
		intr = gOtgCameraLibUSB.nativeOtgCameraStartPreview(mCameraPtr);
		if( intr < 0 )
		{
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "nativeOtgCameraStartPreview:" + intr);
			destoryUStorageDeviceModule_unlock_linux();
			return -1;
		}

		cameratype = 1;
		OtgCallBack.getInstance().sendsig(11, 2);

		// Marks the session open and connected under the current generation, so the watchdog
		// neither reopens it nor sends connect.
		haveopen = true;
		isconnect = true;
		lastdestoytimes = destoytimes;
		// The firmware details are only logged.
		OtgFirmwareInfo firmware_info = new OtgFirmwareInfo();
		gOtgCameraLibUSB.nativeOtgCameraGetFirmInfo(firmware_info);
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "getvendor:" + firmware_info.getvendor());
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "product:" + firmware_info.getproduct());
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "version:" + firmware_info.getversion());
		return 0;
	}

	/**
	 * Uses no native camera object: opens the handle, calls getinfo and camera_up, then starts the
	 * read thread. A handle failure returns -1 without releasing the handle.
	 */
	private int openOtgCamera_unlock_android(Context mContext, final UsbDevice mUsbDevice)
	{
		int intr = -1;
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "begin");
		init(mContext);
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "begin2");
		mOTGDeviceHandle = new OTGDeviceHandle();
		intr = mOTGDeviceHandle.initOTGDeviceHandle_android(mContext, mUsbDevice, lic);
		if( intr < 0 )
		{
			return -1;
		}
		mOTGDeviceHandle.getinfo();

		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "begin3");
		mOTGDeviceHandle.camera_up();

		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "begin4");
		cameratype = 1;
		// Bumped before the thread starts so the thread sees the new session value and older read
		// threads exit.
		otgstarttime += 1;
		readThread = new Thread(new Runnable() {

			@Override
			public void run() {
				int receivelen;
				byte[] recvbuf = new byte[461312];
				// Stop as soon as a newer session changes otgstarttime
				final int starttime = otgstarttime;
				LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "read thread");
				while(mOTGDeviceHandle != null) {
					// Checked before and after the blocking read so data read after a teardown is
					// not forwarded.
					if( otgstarttime != starttime )
					{
						LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "read thread1");
						break;
					}
					receivelen = mOTGDeviceHandle.readData(recvbuf);
					if( otgstarttime != starttime )
					{
						LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "read thread2");
						break;
					}
					if(receivelen > 0) {
						gOtgCameraLibUSB.nativeOtgCameraDatatransfer(recvbuf, receivelen);
					}
				}
				LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "aoaDatatransfer begin1");
				// Tells the teardown wait loop that this thread has exited.
				otgthreadup = 0;
			}

		});
		readThread.setPriority(Thread.MAX_PRIORITY);
		readThread.start();
		// cameratype is always 1 on this path, so signal 11 is sent.
		if(cameratype == 1)
			OtgCallBack.getInstance().sendsig(11, 2);
		else
			OtgCallBack.getInstance().sendsig(12, 2);

		haveopen = true;
		isconnect = true;
		lastdestoytimes = destoytimes;
		return 0;
	}
	/**
	 * Sets otgthreadup, bumps otgstarttime to stop the read thread, waits in 30 ms steps for the
	 * thread to clear the flag, then releases the handle even if the wait ran out. It marks the
	 * session closed, bumps the generation, signals 4 and pauses 150 ms.
	 */
	private void destoryUStorageDeviceModule_unlock_android()
	{
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "destoryUStorageDeviceModule_unlock_android begin");
		otgthreadup = 1;
		otgstarttime +=1;
		// Give the read thread up to about 3 seconds to exit
		for (int i = 0; i < 100; i++) {
			SystemClock.sleep(30);
			if (otgthreadup == 0)
				break;
		}

		if (mOTGDeviceHandle != null) {
			mOTGDeviceHandle.destoryOTGDeviceHandle();
			mOTGDeviceHandle = null;
		}
		haveopen = false;
		destoytimes += 1;
		if(cameratype == 1)
			OtgCallBack.getInstance().sendsig(11, 4);
		else
			OtgCallBack.getInstance().sendsig(12, 4);
		SystemClock.sleep(150);
	}

	/**
	 * The native camera is stopped, disconnected and destroyed before the handle it was connected
	 * with is released. With no handle the native calls are skipped.
	 */
	private void destoryUStorageDeviceModule_unlock_linux()
	{
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "destoryUStorageDeviceModule_unlock_linux begin");
		if (mOTGDeviceHandle != null) {
			gOtgCameraLibUSB.nativeOtgCameraStopPreview(mCameraPtr);
			gOtgCameraLibUSB.nativeOtgCameraDisconnect(mCameraPtr);
			gOtgCameraLibUSB.nativeOtgCameraDestroy(mCameraPtr);
			mCameraPtr = 0;
			mOTGDeviceHandle.destoryOTGDeviceHandle();
			mOTGDeviceHandle = null;
		}
		haveopen = false;
		destoytimes += 1;
		if(cameratype == 1)
			OtgCallBack.getInstance().sendsig(11, 4);
		else
			OtgCallBack.getInstance().sendsig(12, 4);
		SystemClock.sleep(150);
	}

	/**
	 * Same steps as the Android teardown; used for ctype 0 sessions, whose read thread follows the
	 * same otgstarttime and otgthreadup handshake.
	 */
	private void destoryUStorageDeviceModule_old_unlock()
	{
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "destoryUStorageDeviceModule_unlock begin");
		otgthreadup = 1;
		otgstarttime +=1;
		for (int i = 0; i < 100; i++) {
			SystemClock.sleep(30);
			if (otgthreadup == 0)
				break;
		}

		if (mOTGDeviceHandle != null) {
			mOTGDeviceHandle.destoryOTGDeviceHandle();
			mOTGDeviceHandle = null;
		}
		haveopen = false;
		destoytimes += 1;
		if(cameratype == 1)
			OtgCallBack.getInstance().sendsig(11, 4);
		else
			OtgCallBack.getInstance().sendsig(12, 4);
		SystemClock.sleep(150);
	}

	/**
	 * Routes teardown the same way the open was chosen: ctype 0 first, then linuxtype 2 or 1.
	 */
	private void destoryUStorageDeviceModule_unlock()
	{
		if( ctype == 0 )
		{
			destoryUStorageDeviceModule_old_unlock();
		} else if( linuxtype == OTG_LINUXBULK_TYPE ) {
			destoryUStorageDeviceModule_unlock_linux();
		}else if(linuxtype == OTG_ANDROID_BULK_TYPE)
		{
			destoryUStorageDeviceModule_unlock_android();
		}
	}

    /**
     * Rejects types other than 0, 1 or 2 with -1 before writing. Type 1 uses one frame, 0 and 2
     * the other. Writes with a 100 ms timeout and returns writeData's result.
     */
    public int send_connect(int type)
	{
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "send_connect type=" + type);
		int ret = -1;
		byte[] buf;
		if(type != 0 && type != 1 && type != 2) {
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "error type=" + type);
			return ret;
		}
		if(type == 1)
			buf = new byte[]{(byte) 0xBB, (byte) 0xAA, (byte) 0x05, (byte) 0x00, 0x00};
		else
			buf = new byte[]{(byte) 0xBB, (byte) 0xAA, (byte) 0x06, (byte) 0x00, 0x00};
		ret = mOTGDeviceHandle.writeData(buf, buf.length, 100);
		return ret;
	}


	/**
	 * Same checks and result as send_connect, with the disconnect frames.
	 */
	public int send_disconnect(int type)
	{
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "send_disconnect type=" + type);
		int ret = -1;
		byte[] buf;
		if(type != 0 && type != 1 && type != 2)
		{
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "errortype=" + type);
			return ret;
		}
		if(type == 1) {
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "send_disconnect1");
			buf = new byte[]{(byte)0xBB, (byte)0xAA, (byte)0x06, (byte)0x00, 0x00};
		}
		else {
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "send_disconnect2");
			buf = new byte[]{(byte)0xBB, (byte)0xAA, (byte)0x08, (byte)0x00, 0x00};
		}
		ret = mOTGDeviceHandle.writeData(buf, buf.length, 100);
		return ret;
	}


	/**
	 * Routed like the teardown; returns 0 if no branch matches. The watchdog treats a negative
	 * result as a failed connect.
	 */
	public int send_connect_command()
	{
		int ret = 0;
		if( ctype == 0 ) {
			ret = send_connect(cameratype);
		} else if( linuxtype == OTG_LINUXBULK_TYPE ) {
			ret = gOtgCameraLibUSB.nativeOtgCameraSendConnectCommand(mCameraPtr, cameratype);
		}else if(linuxtype == OTG_ANDROID_BULK_TYPE)
		{
			ret = mOTGDeviceHandle.camera_up();
		}
		return ret;
	}

	/**
	 * Routed like send_connect_command; the watchdog ignores the result.
	 */
	public int send_disconnect_command()
	{
		int ret = 0;
		if( ctype == 0 ) {
			ret = send_disconnect(cameratype);
		} else if( linuxtype == OTG_LINUXBULK_TYPE ) {
			ret = gOtgCameraLibUSB.nativeOtgCameraSendDisconnectCommand(mCameraPtr, cameratype);
		}else if(linuxtype == OTG_ANDROID_BULK_TYPE)
		{
			ret = mOTGDeviceHandle.camera_down();
		}

		return ret;
	}




	/**
	 * Writes its frame and then tries up to five reads into the caller's buffer. The first reply
	 * whose byte 2 equals the command byte is forwarded to native code and gives 0; otherwise -1.
	 */
	int openvideonew(byte [] recvbuf)
	{
		int ret = -1;
		int receivelen = 0;
		byte[] buf = new byte[]{(byte)0xBB, (byte)0xAA, (byte)0x06, (byte)0x00, 0x00};
		ret = mOTGDeviceHandle.writeData(buf, buf.length, 1000);
		for(int i=0; i<5; i++) {
			receivelen = mOTGDeviceHandle.readData(recvbuf);
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "write 06 reault =" + receivelen);
			if (receivelen > 0 && recvbuf[2] == 0x06) {
				gOtgCameraLibUSB.nativeOtgCameraDatatransfer(recvbuf, receivelen);
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Handshake for the ctype 0 path, up to 10 rounds. Each round writes the frame and reads up to
	 * four replies, looking for byte 2 equal to the command byte. A match is forwarded and
	 * followed by openvideonew: success returns 2, failure starts the next round. A fourth
	 * non-matching reply ends the loop, returning 1 if that read had data. If reads keep returning
	 * nothing, all rounds pass and the result is -1.
	 */
	int openvideo()
	{
		int ret = 1;
		int receivelen = -1;
		byte[] buf = new byte[]{(byte)0xBB, (byte)0xAA, (byte)0x05, (byte)0x00, 0x00};

		byte[] recvbuf = new byte[17408];
		for(int i=0; i<10; i++) {

			ret = mOTGDeviceHandle.writeData(buf, buf.length, 1000);
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "write 05 reault1= " + ret);
			receivelen = mOTGDeviceHandle.readData(recvbuf);
			LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "write 05 reault =" + receivelen);
			if (receivelen > 0) {
				if (recvbuf[2] == 0x05) {
					gOtgCameraLibUSB.nativeOtgCameraDatatransfer(recvbuf, receivelen);
					ret = openvideonew(recvbuf);
					if (ret < 0) {
						continue;
					}
					return 2;

				} else {
					LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "write 05 buf[2] =" + recvbuf[2]);
					receivelen = mOTGDeviceHandle.readData(recvbuf);
					LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "write 05 reault2 =" + receivelen);
					if (receivelen > 0) {
						if (recvbuf[2] == 0x05) {
							gOtgCameraLibUSB.nativeOtgCameraDatatransfer(recvbuf, receivelen);
							ret = openvideonew(recvbuf);
							if (ret < 0) {
								continue;
							}
							return 2;
						} else {
							receivelen = mOTGDeviceHandle.readData(recvbuf);
							LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "write 05 reault3 =" + receivelen);
							if (receivelen > 0) {
								if (recvbuf[2] == 0x05) {
									gOtgCameraLibUSB.nativeOtgCameraDatatransfer(recvbuf, receivelen);
									ret = openvideonew(recvbuf);
									if (ret < 0) {
										continue;
									}
									return 2;
								} else {
									receivelen = mOTGDeviceHandle.readData(recvbuf);
									LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "write 05 reault4 =" + receivelen);
									break;
								}
							}
						}
					}
				}
			}
		}

		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "write 05 reault5 =" + receivelen);
		if (receivelen > 0)
			return 1;
		return -1;
	}
	/**
	 * Opens a temporary handle only for the version probe, then releases it and clears the shared
	 * mOTGDeviceHandle. Returns the handle's answer, which acceptOTGDeviceInfo2 maps as 1, 0 or
	 * reject.
	 */
	private int checkver(Context mContext,UsbDevice mUsbDevice)
	{
		init(mContext);
		mOTGDeviceHandle = new OTGDeviceHandle();
		int check=	mOTGDeviceHandle.checkver(mContext, mUsbDevice, 1);
		if( mOTGDeviceHandle != null )
		{
			mOTGDeviceHandle.destoryOTGDeviceHandle();
			mOTGDeviceHandle = null;
		}
		return check;
	}
	/**
	 * Open path for ctype 0. A handle failure returns -1 at once; a failed handshake releases the
	 * handle first. openvideo's result, 1 or 2, becomes cameratype, so the signals use 11 or 12.
	 */
	private int openOtgCamera_unlock2(Context mContext, final UsbDevice mUsbDevice)
	{
		int intr = -1;
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "begin");
		init(mContext);
		mOTGDeviceHandle = new OTGDeviceHandle();


		intr = mOTGDeviceHandle.initOTGDeviceHandle2(mContext, mUsbDevice, lic);
		if( intr < 0 )
		{
			return -1;
		}
		intr = openvideo();
		if( intr < 0 )
		{
			mOTGDeviceHandle.destoryOTGDeviceHandle();
			mOTGDeviceHandle = null;
			return -1;
		}
		cameratype = intr;
		otgstarttime += 1;
		readThread = new Thread(new Runnable() {

			@Override
			public void run() {
				int receivelen;

				byte[] recvbuf = new byte[32768];
				final int starttime = otgstarttime;
				while(mOTGDeviceHandle != null) {
					if( otgstarttime != starttime )
						break;
					receivelen = mOTGDeviceHandle.readData(recvbuf);
					if( otgstarttime != starttime )
						break;
					if(receivelen > 0) {
						gOtgCameraLibUSB.nativeOtgCameraDatatransfer(recvbuf, receivelen);
					}
				}
				LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "aoaDatatransfer begin1");
				otgthreadup = 0;
			}

		});
		readThread.setPriority(Thread.MAX_PRIORITY);
		readThread.start();
		if(cameratype == 1)
			OtgCallBack.getInstance().sendsig(11, 2);
		else
			OtgCallBack.getInstance().sendsig(12, 2);
		haveopen = true;
		isconnect = true;
		lastdestoytimes = destoytimes;
		return 0;
	}
	/**
	 * linuxtype 1 takes the Android bulk path; 2 and any other value, including the initial 0,
	 * take the linux path.
	 */
	private int openOtgCamera_unlock(Context mContext,final UsbDevice mUsbDevice)
	{
		int intr = -1;
		if( linuxtype == OTG_LINUXBULK_TYPE ) {
            intr = openOtgCamera_unlock_linux(mContext, mUsbDevice);
        } else if( linuxtype == OTG_ANDROID_BULK_TYPE ) {
			intr = openOtgCamera_unlock_android(mContext, mUsbDevice);
		}else{
            intr = openOtgCamera_unlock_linux(mContext, mUsbDevice);
        }
		
		return intr;
	}

    /**
     * Set to 1 by the teardowns and cleared by a read thread as it exits.
     */
    private int otgthreadup = 0;
    /**
     * Private so getInstance's holder makes the only instance; native logging is not set up until
     * init runs.
     */
    private OtgCameraApi() {
       gOtgCameraLibUSB = new OtgCameraLibUSB();
    }
    /**
     * The JVM builds the instance when getInstance first touches this holder class.
     */
    public static class OtgCameraApiHolder {
        public static OtgCameraApi gOtgCameraApi = new OtgCameraApi();
    }
    public static OtgCameraApi getInstance() {
        return OtgCameraApi.OtgCameraApiHolder.gOtgCameraApi;
    }
}
