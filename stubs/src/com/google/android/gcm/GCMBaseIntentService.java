// Stand-in for the push messaging client's GCMBaseIntentService (com.google.android.gcm), the base
// of sakarya/activities/GCMIntentService.java: it dispatches each push intent to the callbacks that
// class overrides (names as the caller uses them).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	private final String senderId;

	protected GCMBaseIntentService(String senderId) {
		super("GCMBaseIntentService");
		this.senderId = senderId;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				onDeletedMessages(this, total != null ? Integer.parseInt(total) : 0);
			} else {
				onMessage(this, intent);
			}
		} else if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String id = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (id != null) {
				onRegistered(this, id);
			} else if (intent.getStringExtra("unregistered") != null) {
				getSharedPreferences(GCMRegistrar.PREFERENCES, MODE_PRIVATE).edit().remove(GCMRegistrar.REGISTRATION_ID).commit();
				a(this);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				// The stub retries registration at once. The push client library instead schedules
				// the retry with a growing backoff through the alarm service.
				if (onRecoverableError(this, error))
					GCMRegistrar.a(this, senderId);
			} else if (error != null) {
				a(error);
			}
		}
	}

	/** A push message arrived. */
	protected abstract void onMessage(Context context, Intent intent);

	/** The server deleted total pending messages. */
	protected void onDeletedMessages(Context context, int total) {
	}

	/** The device got the registration id. */
	protected abstract void onRegistered(Context context, String registrationId);

	/** The device was unregistered. */
	protected abstract void a(Context context);

	/** Registration failed for good with errorId. */
	public abstract void a(String errorId);

	/** Registration failed for now; true asks for another try. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
