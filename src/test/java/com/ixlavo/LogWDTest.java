/*
 * Robolectric tests of LogWD's filter. A typed message is written only when its mode bit is set in
 * LogManagerWD.LOG_SWITCH, while a Throwable and its cause chain are written even with the switch
 * closed. Writing happens on another thread, so waitForLog polls the directory under getLogPath,
 * reading every file of every day folder, until the expected text shows. The switch is a static
 * shared by all tests, so it is reset after each one.
 */
package com.ixlavo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogWDTest {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void switchOff() {
		LogManagerWD.LOG_SWITCH = 0;
	}

	/** Waits for the log thread to write text, and returns the day's log files read together. */
	private static String waitForLog(String text) throws Exception {
		// Waits at most 5 s of real time, reading again every 20 ms.
		long end = System.currentTimeMillis() + 5000;
		String all = "";
		while (System.currentTimeMillis() < end) {
			// Rebuilt from scratch on each round so text from an earlier pass is not counted
			// twice.
			all = "";
			File[] days = new File(LogManagerWD.getLogPath()).listFiles();
			if (days != null) {
				for (File day : days) {
					File[] logs = day.listFiles();
					// listFiles gives null for an entry that is not a directory; that entry is
					// read as empty.
					for (File log : logs == null ? new File[0] : logs) {
						all += new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
					}
				}
			}
			if (all.contains(text)) {
				return all;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("not logged: " + text);
	}

	@Test
	public void typedMessageIsWrittenOnlyWhenItsBitIsSwitchedOn() throws Exception {
		LogManagerWD.LOG_SWITCH = LogManagerWD.MODE_INIT | LogManagerWD.MODE_PLUG;
		// MODE_DATA is not in the switch, so this write must be dropped. It is sent before the
		// kept one, so with messages written in order, its absence is checked only after it would
		// have appeared.
		LogWD.writeMsg(this, LogManagerWD.MODE_DATA, "data-message-dropped");
		LogWD.writeMsg(this, LogManagerWD.MODE_PLUG, "plug-message-kept");

		String log = waitForLog("plug-message-kept");
		// The class name of the object passed first is written along with the message.
		assertTrue(log.contains(LogWDTest.class.getName()));
		assertFalse(log.contains("data-message-dropped"));
	}

	@Test
	public void throwableIsWrittenWhateverTheSwitch() throws Exception {
		LogManagerWD.LOG_SWITCH = LogManagerWD.MODE_CLOSE;
		LogWD.writeMsg(this, LogManagerWD.MODE_INIT, "closed-switch-dropped");
		// Only the cause carries the text waited for, so the whole chain must be written, not just
		// the outer exception.
		LogWD.writeMsg(new IllegalStateException("outer", new RuntimeException("inner-cause")));

		String log = waitForLog("inner-cause");
		assertTrue(log.contains("IllegalStateException: outer"));
		assertFalse(log.contains("closed-switch-dropped"));
	}
}
