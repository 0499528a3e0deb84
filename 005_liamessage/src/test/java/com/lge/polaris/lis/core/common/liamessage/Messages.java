/*
 * Builds new test inputs on every call, so no test sees objects another test has changed: two
 * weather service inputs, one subscriber and one traffic interest. The builder tests read these
 * values back after building, and subscriptionOf pulls the LiaSubscription task data out of a
 * built message for them.
 */
package com.lge.polaris.lis.core.common.liamessage;

import com.lge.polaris.lis.core.common.liamessage.base.constants.Country;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Domain;
import com.lge.polaris.lis.core.common.liamessage.base.constants.ServiceInputKey;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.ServiceInput;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.LiaSubscription;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.SubscriptionInfo;
import com.lge.polaris.lis.core.common.liamessage.base.users.Subscriber;
import com.lge.polaris.lis.core.common.liamessage.util.base.LiaMessageUtil;

import java.util.ArrayList;

/**
 * Inputs shared by the tests: a weather request's inputs, a subscriber and a traffic interest.
 */
class Messages {

	/**
	 * Order matters: tests read the "city" input at index 0, and the second input is keyed
	 * EXPECTATION so messages expose it as the expectation.
	 */
	static ArrayList<ServiceInput> inputs() {
		ArrayList<ServiceInput> inputs = new ArrayList<ServiceInput>();
		inputs.add(input("city", "Seoul", "where"));
		inputs.add(input(ServiceInputKey.EXPECTATION, "today", null));
		return inputs;
	}

	static ServiceInput input(String key, String value, String annotation) {
		ServiceInput input = new ServiceInput();
		input.setKey(key);
		input.setValue(value);
		input.setAnnotation(annotation);
		return input;
	}

	static Subscriber subscriber() {
		Subscriber subscriber = new Subscriber();
		subscriber.setSubscriberID("m1");
		subscriber.setCountry(Country.KOR);
		subscriber.setUserToken("tok");
		subscriber.setStatus(true);
		return subscriber;
	}

	static ArrayList<SubscriptionInfo> interests() {
		SubscriptionInfo info = new SubscriptionInfo();
		info.setSubscriptionDomain(Domain.TRAFFIC);
		info.setSubscriptionCategory("accident");
		// This single filter is what the subscription test reads back with getFilter(0).
		info.addFilter("road", "A1");
		ArrayList<SubscriptionInfo> interests = new ArrayList<SubscriptionInfo>();
		interests.add(info);
		return interests;
	}

	static LiaSubscription subscriptionOf(LiaMessage<?> message) {
		// The cast throws ClassCastException if that key holds another type.
		return (LiaSubscription) LiaMessageUtil.getLiaPayloadContent(message).getTaskSpecificDatum("LiaSubscription");
	}
}
