package com.quaberix.flexcoder2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.activities.ViewIds;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.sakarya.activities.ActivityStarter;

import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as a launcher does and waits for its first page. Shared by the
 * tests of every area.
 */
public final class AppHarness {

	private AppHarness() {
	}

	/**
	 * Starts the app with the given definition document. The document is stored as the app's saved
	 * definition ("xmlFile", with a "version" above the bundled system.dat), so ConfigLoader.checkForUpdate
	 * loads it instead of the bundled one. Whitespace between tags is dropped first (the app's
	 * parsers take every child node for an element). Loading stores the document's Version as the
	 * stored version, so a second launch in the same test takes it again only if that Version is
	 * above the bundled system.dat (1.0).
	 */
	public static DynamicActivity start(String definitionXml) {
		Application app = RuntimeEnvironment.getApplication();
		writeStored(app, "xmlFile", definitionXml.trim().replaceAll(">\\s+<", "><"));
		writeStored(app, "version", "999999");
		return launch();
	}

	/** Starts the app with the bundled phone/exportPhone.flx. */
	public static DynamicActivity start() {
		return launch();
	}

	/** The item with this Id among the views shown in the root layout (pages, page stacks), or null. */
	public static FlexItemView item(DynamicActivity activity, int id) {
		return find(activity.findViewById(ViewIds.rootLayout), id);
	}

	/**
	 * Runs the main looper until the app is quiet: the start thread has ended, no AsyncTask runs and
	 * nothing is left to run on the main looper (for at least 50 ms).
	 */
	public static void idle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 5 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (busy() || !shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet = 0;
			} else {
				quiet++;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static DynamicActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, ActivityStarter.class.getName());
		ActivityStarter starter = Robolectric.buildActivity(ActivityStarter.class, launcher).setup().get();
		Intent hostIntent = shadowOf(starter).getNextStartedActivity();
		DynamicActivity host = follow(hostIntent);
		idle();
		return host;
	}

	/** Builds and starts the activity the intent names, as the system would. */
	static DynamicActivity follow(Intent intent) {
		try {
			Class<? extends DynamicActivity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(DynamicActivity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The start thread runs, an AsyncTask runs, or a message thread (DynamicActivity.showMessageAsync:
	 * a thread whose looper shows the dialog and never ends) has not yet shown its dialog.
	 */
	private static boolean busy() {
		boolean busy = false;
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			String stack = Arrays.toString(e.getValue());
			if (t.getClass().getName().endsWith(".StartupThread")) {
				busy = true;
			} else if (stack.contains(".ThreadLooperTask.run")) {
				// such a thread outlives its test; once Robolectric resets the display its dialog
				// fails, which must not reach the app's exit-on-crash handler in a later test
				t.setUncaughtExceptionHandler(LEFTOVER);
				busy |= !stack.contains("MessageQueue.next");
			}
		}
		return busy || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
	}

	private static final Thread.UncaughtExceptionHandler LEFTOVER = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			System.err.println("message thread ended: " + e);
		}
	};

	private static FlexItemView find(View view, int id) {
		if (view instanceof FlexItemView && ((FlexItemView) view).getId() == id) {
			return (FlexItemView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				FlexItemView found = find(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void writeStored(Application app, String name, String value) {
		try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput(name, 0))) {
			out.writeObject(value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
