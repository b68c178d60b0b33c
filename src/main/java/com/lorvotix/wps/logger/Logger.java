package com.lorvotix.wps.logger;

import android.util.Log;

import com.lorvotix.wps.BuildConfig;

/**
 * Error-level log that is written only in debug builds.
 */
public class Logger {

	public static void e(String tag, String message) {
		if (BuildConfig.DEBUG)
			Log.e(tag, message);
	}
}
