/*
 * Mirrors log calls to logcat and, for info, warning and error calls, appends timestamped lines to
 * a file on a dedicated looper thread. init stores the file name, level and context and stops any
 * running writer. The first later writeMsg starts a WriteThread, which picks the directory, opens
 * the file for appending and publishes fileWriteHandler. writeMsg waits on lock until that handler
 * exists, then posts each line to it as a message. The shared state changes under lock, and lines
 * logged before init are never written to the file.
 */
package common;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HLog {
	public static final int VERBOSE = android.util.Log.VERBOSE;
	public static final int DEBUG = android.util.Log.DEBUG;
	public static final int INFO = android.util.Log.INFO;
	public static final int WARN = android.util.Log.WARN;
	public static final int ERROR = android.util.Log.ERROR;
	public static final int ASSERT = android.util.Log.ASSERT;

	/**
	 * Set by the WriteThread on its own looper thread and cleared by init. Guarded by lock, which
	 * run() notifies after creation.
	 */
	static Handler fileWriteHandler;

	/**
	 * Sends every level to logcat with encodeStyle true; a non-null context lets the writer use
	 * the app's own external files directory.
	 */
	public static void init(String name, Context context) {
		init(name, context, true, android.util.Log.VERBOSE);
	}

	/**
	 * With no context, the writer always falls back to the external storage root.
	 */
	public static void init(String name) {
		init(name, null);
	}

	/**
	 * Built on the caller's thread in writeMsg but run on the new "HLog" thread, which alone uses
	 * fos.
	 */
	static class WriteThread implements Runnable {

		private Context appContext;
		OutputStreamWriter fos;

		/**
		 * Sets the shared static mLogPath. When a context is given and the API level is 23 (M) or
		 * higher, it uses the app's external files directory; otherwise it uses the external
		 * storage root. Any exception leaves the previous path unchanged.
		 */
		WriteThread(Context context) {
			appContext = context;
			try {
				if (appContext != null
						&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					mLogPath = appContext.getExternalFilesDir(null)
							.getAbsolutePath();

					android.util.Log.i("HLog", " 24 mLogPath:" + mLogPath);
				} else {
					mLogPath = Environment.getExternalStorageDirectory()
							.getPath();

					android.util.Log.i("HLog", " 23 mLogPath:" + mLogPath);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * The path is mLogPath plus logFileName. An existing file over 6*1024*1024 = 6,291,456
		 * bytes is deleted and recreated empty; otherwise new lines are appended to it. If opening
		 * fails, fos stays null and every later line is dropped with a warning.
		 */
		public void createFile() {
			File outputFile = new File(mLogPath + File.separator + logFileName);
			try {
				android.util.Log.i("jimmy", "create log file:"
						+ outputFile.toString());
			} catch (Exception e) {
			}
			try {
				if (!outputFile.exists()) {
					outputFile.createNewFile();
				} else {
					// only write one file max size is 6*1024*1024 then rewrite
					// the file
					if (outputFile.length() > 6 * 1024 * 1024) {
						outputFile.delete();
						outputFile.createNewFile();
					}
				}

				fos = new OutputStreamWriter(
						new FileOutputStream(outputFile, true));

			} catch (Exception e) {
				try {
					android.util.Log
							.e(HLog.class.getSimpleName(), e.getMessage());
				} catch (Exception e2) {
				}
				return;
			}
			try {
				android.util.Log.i("",
						"create file:" + outputFile.getAbsolutePath());
			} catch (Exception e2) {
			}
		}

		/**
		 * Flushes after every line so nothing waits in the writer's buffer; an IOException only
		 * prints its trace.
		 */
		private void writerMsg(Message msg) {
			try {
				if (fos != null) {
					fos.append((String) msg.obj);
					fos.flush();
				} else {
					try {
						android.util.Log.w("", "fos is null");
					} catch (Exception e) {
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			// Must come before the Handler is built, because the no-argument Handler binds to the
			// current thread's looper.
			Looper.prepare();
			// The file is opened before the handler is published, so no line can arrive before fos
			// is set.
			createFile();//创建文件
			if (fileWriteHandler == null) {
				synchronized (lock) {
					fileWriteHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							writerMsg(msg);//写入信息
						}
					};
					// Wakes writeMsg callers blocked in lock.wait() for the handler.
					lock.notifyAll();
				}
			}
			// Handles messages until init calls quitSafely on this looper, which lets lines
			// already queued be written first.
			Looper.loop();
		}

	}

	private static String mLogPath;
	private static String logFileName;
	private static Context appContext;
	private static Thread writeThread;
	/**
	 * The monitor that guards fileWriteHandler, writeThread, appContext and the line formatting in
	 * writeMsg.
	 */
	private static Byte lock = 0;

	/**
	 * SimpleDateFormat is not thread-safe, so writeMsg only formats while holding lock; "SS"
	 * prints milliseconds with at least two digits, e.g. 5 ms gives "05" and 123 ms gives "123".
	 */
	public static SimpleDateFormat formate = new SimpleDateFormat(
			"MM-dd HH:mm:ss.SS");
	private static boolean isEncode = true;

	private static String proccessName = "";
	/**
	 * Filters logcat output only; the file receives every i, w and e line whatever this level is.
	 */
	private static int LOG_LEVEL = android.util.Log.VERBOSE; // default all
	// write

	public static void init(String name, Context context, boolean encodeStyle,
			int logLevel) {
		// For name "app" the file is "app11.log".
		logFileName = name + "11.log";
		isEncode = encodeStyle;
		LOG_LEVEL = logLevel;
		// A new init writes to its own file: the running write thread, if any, is ended and the
		// next line starts another.
		synchronized (lock) {
			appContext = context;
			if (fileWriteHandler != null) {
				fileWriteHandler.getLooper().quitSafely();
				fileWriteHandler = null;
			}
			writeThread = null;
		}
	}

	/**
	 * A process named "pkg:push" gives the suffix " push"; a name with no colon gives an empty
	 * suffix.
	 */
	private static void setProccessName(Context context) {
		String pName = AppUtil.getProcessName(context);
		if (pName.indexOf(":") == -1) {
			proccessName = "";
		} else {
			proccessName = " " + pName.substring(pName.indexOf(":") + 1);
		}
	}

	public static void i(String TAG, String msg) {
		writeMsg(TAG, msg);
		// For example, with LOG_LEVEL set to WARN (5), 5 <= INFO (4) is false, so the line skips
		// logcat but has already gone to the file.
		if (LOG_LEVEL <= HLog.INFO) {
			try {
				android.util.Log.i(TAG == null ? "" : TAG, msg == null ? ""
						: msg);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Never calls writeMsg, so debug lines reach only logcat.
	 */
	public static void d(String TAG, String msg) {
		if (LOG_LEVEL <= HLog.DEBUG) {
			try {
				android.util.Log.d(TAG == null ? "" : TAG, msg == null ? ""
						: msg);
			} catch (Exception e) {
			}
		}
	}

	public static void w(String TAG, String msg) {
		writeMsg(TAG, msg);
		if (LOG_LEVEL <= HLog.WARN) {
			try {
				android.util.Log.w(TAG == null ? "" : TAG, msg == null ? ""
						: msg);
			} catch (Exception e) {
			}
		}

	}

	public static void e(String TAG, String msg) {
		writeMsg(TAG, msg);
		if (LOG_LEVEL <= HLog.ERROR) {
			try {
				android.util.Log.e(TAG == null ? "" : TAG, msg == null ? ""
						: msg);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Each frame goes through its own e call, so it becomes one file line and one logcat entry; an
	 * Exception argument selects this overload rather than the Throwable one.
	 */
	public static void e(String TAG, Exception e) {
		if (e != null) {
			e(TAG, e.getClass().getCanonicalName() + " follow stack is:");
			StackTraceElement[] stackInfo = e.getStackTrace();
			if (stackInfo != null) {
				for (StackTraceElement element : stackInfo) {
					e(TAG, element.toString());
				}
			}
		}
	}

	/**
	 * Only the direct cause is logged, one level deep, with its frames first; then come the
	 * throwable's own message and frames.
	 */
	public static void e(String TAG, Throwable e) {
		if (e == null)
			return;

		Throwable cause = e.getCause();
		if (cause != null) {
			e(TAG,
					cause.getClass().getCanonicalName() + "case is:"
							+ cause.getMessage());
			StackTraceElement[] stackInfo = cause.getStackTrace();
			if (stackInfo != null) {
				for (StackTraceElement element : stackInfo) {
					e(TAG, element.toString());
				}
			}
		}
		e(TAG, e.getClass().getCanonicalName() + " statck  is:"
				+ e.getMessage());

		StackTraceElement[] stackInfo = e.getStackTrace();
		if (stackInfo != null) {
			for (StackTraceElement element : stackInfo) {
				e(TAG, element.toString());
			}
		}
	}

	/**
	 * After init, hands the line (time, process, tag, message) to the WriteThread, which the first
	 * line starts, to append to the log file; before init it does nothing.
	 */
	public static void writeMsg(String tag, String msg) {
		if (logFileName == null) {
			return;
		}
		String line;
		synchronized (lock) {
			if (writeThread == null) {
				setProccessName(appContext);
				writeThread = new Thread(new WriteThread(appContext), "HLog");
				writeThread.start();
			}
			// wait releases lock so the WriteThread can take it to publish the handler; if the
			// caller is interrupted, this line is dropped.
			while (fileWriteHandler == null) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
			// A null tag or msg appears here as "null", whereas the logcat calls substitute "".
			line = formate.format(new Date()) + proccessName + " " + tag + ": " + msg + "\n";
		}
		// Posts outside lock; lines are written in posting order on the writer's looper.
		fileWriteHandler.obtainMessage(0, line).sendToTarget();
	}

}
