package com.lge.ia;

import android.os.Bundle;

import com.lge.ia.common.type.CommandType;
import com.lge.ia.common.type.EventType;

/**
 * The README's example task SDK class, which the agent package com.lge.ia carries and
 * LGIntelligentAgent loads for the task name Echo.
 */
public class LIAEcho extends LIAServiceBase {
	public interface OnEchoListener {
		void onEcho(String text);
	}

	private OnEchoListener listener;

	@Override
	String getManifestPackageName() {
		return "com.lge.ia.task.echo";
	}

	public boolean say(String text, OnEchoListener listener) {
		this.listener = listener;
		Bundle data = new Bundle();
		data.putString("text", text);
		return sendMessage(CommandType.COMMAND_REQUEST, data);
	}

	@Override
	protected void onAsyncResult(Bundle result) {
		if (listener != null) {
			listener.onEcho(result.getBundle(EventType.DATA_KEY).getString("text"));
		}
	}
}
