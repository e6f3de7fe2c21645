/*
 * Static shortcuts to the LogManagerWD singleton: one logs a message filtered by LOG_SWITCH, the
 * other logs a throwable's printed stack trace and each cause in its chain, bypassing LOG_SWITCH.
 */
package com.ixlavo;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogWD {

	public static void writeMsg(Object classobj, int type, String msg) {

		LogManagerWD.getInstance().Log(classobj, type, msg);
	}

	public static void writeMsg(final Throwable throwable) {

		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);

		for (Throwable cause = throwable.getCause(); cause != null; cause = cause
				.getCause()) {
			cause.printStackTrace(printWriter);
		}
		printWriter.close();
		final String result = stringWriter.toString();
		LogManagerWD.getInstance().Log(result);

	}
}
