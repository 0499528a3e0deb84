package com.lge.ia.place;

import java.io.ByteArrayOutputStream;

/**
 * Sound recorded around the user.
 */
public interface MicSensor {

	public interface MicRecordedListener {
		void onRecorededData(ByteArrayOutputStream byteArrayOutputStream);
	}
}
