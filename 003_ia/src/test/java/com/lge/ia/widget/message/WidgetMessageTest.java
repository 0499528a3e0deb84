/*
 * Robolectric test that writes a fully set WidgetMessage into a Parcel and reads it back. Each
 * field must survive the round trip: text, message type, both parameter maps, action type, read
 * state, expiration time, and the id and creation time the message assigned itself.
 */
package com.lge.ia.widget.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.lge.ia.widget.type.WidgetActionParamKey;
import com.lge.ia.widget.type.WidgetActionType;
import com.lge.ia.widget.type.WidgetMessageParamKey;
import com.lge.ia.widget.type.WidgetMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WidgetMessageTest {
	@Test
	public void messageTravelsThroughAParcel() {
		WidgetMessage message = new WidgetMessage();
		message.setMessage("Rain from noon");
		message.setMessageType(WidgetMessageType.WEATHER);
		Map<WidgetMessageParamKey, Object> messageParam = new HashMap<WidgetMessageParamKey, Object>();
		messageParam.put(WidgetMessageParamKey.TITLE, "Today");
		message.setMessageParam(messageParam);
		message.setWidgetActionType(WidgetActionType.PHONE_CALL);
		Map<WidgetActionParamKey, Object> actionParam = new HashMap<WidgetActionParamKey, Object>();
		actionParam.put(WidgetActionParamKey.PHONE_NUMBER, "0123");
		message.setActionParam(actionParam);
		// setReadState takes no argument; the copy is later expected to report true.
		message.setReadState();
		message.setExpirationTime(42);

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(message, 0);
		// Rewinds the parcel; without it the read would start after the written data.
		parcel.setDataPosition(0);
		// WidgetMessage's class loader is given so the parcel can find the class to rebuild.
		WidgetMessage copy = parcel.readParcelable(WidgetMessage.class.getClassLoader());
		// The copy is already built, so the parcel can be recycled before the checks.
		parcel.recycle();

		// The id and creation time are never set by the test, so they are compared with the
		// original to show they are carried over, not regenerated.
		assertEquals(message.getId(), copy.getId());
		assertEquals("Rain from noon", copy.getMessage());
		assertEquals(WidgetMessageType.WEATHER, copy.getMessageType());
		// The maps are compared with equals, so each enum key must come back with an equal value.
		assertEquals(messageParam, copy.getMessageParam());
		assertEquals(WidgetActionType.PHONE_CALL, copy.getActionType());
		assertEquals(actionParam, copy.getActionParam());
		assertTrue(copy.getReadState());
		assertEquals(42, copy.getExpirationTime());
		assertEquals(message.getCreatedTime(), copy.getCreatedTime());
	}
}
