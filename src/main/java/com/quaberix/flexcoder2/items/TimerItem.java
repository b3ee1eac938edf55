/*
 * A view-less timer item that repeatedly fires the On Loop event through a main-looper Handler.
 * start and stop share the running flag and the one tick Runnable, and every start first removes
 * any pending tick. Delay and Period come from the XML properties or applyProperty. Setting Is
 * Check through applyProperty starts or stops the timer, and getPropertyValue reports these three
 * values when the base class has none.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Node;

/**
 * TIMER: no view. Checking it (CheckItemAction) starts it: after "Delay" ms it fires On Loop, then
 * again every "Period" ms (once when Period is 0) until it is unchecked (UncheckItemAction). The
 * events run on the UI thread. "Is Check" tells whether it runs.
 */
public final class TimerItem extends FlexItemView {

	/**
	 * Milliseconds before the first tick.
	 */
	public int delay = 0;
	/**
	 * Milliseconds between ticks; 0 or less means a single tick.
	 */
	public int period = 1000;
	public boolean running = false;
	/**
	 * Bound to the main looper, so ticks and their events run on the UI thread whatever thread
	 * calls start.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (running) {
				if (period > 0) {
					// The next tick is posted before the event fires, so an event handler that
					// calls stop removes it. With period 1000 and delay 0, ticks come at about 0,
					// 1000 and 2000 ms.
					handler.postDelayed(this, period);
				} else {
					// With period 0 or negative, running is cleared first, so Is Check already
					// reads false while the single event runs.
					running = false;
				}
				fireEvent(EventBinding.onLoopEvent);
			}
		}
	};

	public TimerItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);
		typeName = timerType;
	}

	/**
	 * Starts the timer (check); a running timer starts over.
	 */
	public final void start() {
		// Clearing a pending tick first means a restart never leaves two chains of ticks running.
		handler.removeCallbacks(tick);
		running = true;
		handler.postDelayed(tick, delay);
	}

	/**
	 * Stops the timer (uncheck).
	 */
	public final void stop() {
		running = false;
		// running is also cleared, so a tick already being dispatched does nothing.
		handler.removeCallbacks(tick);
	}

	@Override
	public void onAction() {
		// The timer is stopped before the base action runs.
		stop();
		super.onAction();
	}

	@Override
	public void applyPropertyNode(Node node) {
		readProperties(node);
	}

	@Override
	void readProperty(String name, String value, Node propertyNode) {
		if (name.compareTo(delayKey) == 0) {
			// A value that is not an integer throws NumberFormatException out of this method.
			delay = Integer.parseInt(value);
		} else if (name.compareTo(periodKey) == 0) {
			period = Integer.parseInt(value);
		} else {
			super.applyPropertyNode(propertyNode);
		}
	}

	@Override
	public boolean applyProperty(String key, String value) {
		if (key.compareTo(delayKey) == 0) {
			delay = Integer.parseInt(value);
		} else if (key.compareTo(periodKey) == 0) {
			period = Integer.parseInt(value);
		} else if (key.compareTo(isCheckKey) == 0) {
			// Any text other than "true" in any case stops the timer.
			if (Boolean.parseBoolean(value)) {
				start();
			} else {
				stop();
			}
		} else {
			return super.applyProperty(key, value);
		}
		return true;
	}

	@Override
	public String getPropertyValue(String key) {
		// The base class answers first; the timer's own values are used only when it returns null.
		String result = super.getPropertyValue(key);

		if (result == null) {
			if (key.compareTo(isCheckKey) == 0) {
				result = "" + running;
			} else if (key.compareTo(delayKey) == 0) {
				result = "" + delay;
			} else if (key.compareTo(periodKey) == 0) {
				result = "" + period;
			}
		}

		return result;
	}
}
