/*
 * Checks round trips of whole messages through the JSON and XML converters. A message is built,
 * written as a document, parsed back, and its headers, payload class and content are compared with
 * the original. The XML is also read through an unpacker that exposes headers and metadata
 * directly. Further cases cover subscriptions with and without interests or filters, typed result
 * values, null fields, quotes in JSON, the CDATA end marker in XML, and input that is not a
 * message at all.
 */
package com.lge.polaris.lis.core.common.liamessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaMessageBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadContentBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Domain;
import com.lge.polaris.lis.core.common.liamessage.base.constants.LiaHeaderValue;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.Weather;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaCommand;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaEvent;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.LiaPayloadContent;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.ServiceInput;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.Intention;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.LiaSubscription;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.SubscriptionInfo;
import com.lge.polaris.lis.core.common.liamessage.base.users.Subscriber;
import com.lge.polaris.lis.core.common.liamessage.util.base.LiaMessageSimpleBuilder;
import com.lge.polaris.lis.core.common.liamessage.util.base.LiaMessageUtil;
import com.lge.polaris.lis.core.common.liamessage.util.base.unpacker.LiaPayloadContentUnpacker;
import com.lge.polaris.lis.core.common.liamessage.util.type.LiaMessageConverter;
import com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.factory.LiaJsonConverterFactory;
import com.lge.polaris.lis.core.common.liamessage.util.type.xml.LiaMessageUtilForXML;
import com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.factory.LiaXmlConverterFactory;
import com.lge.polaris.lis.core.common.liamessage.util.type.xml.unpacker.LiaXmlMessageUnpacker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Map;

public class LiaMessageConversionTest {

	/**
	 * JUnit creates a new test object for each test method, so each test gets its own converter.
	 */
	private final LiaMessageConverter json = LiaJsonConverterFactory.makeJsonConverter();

	/**
	 * Writes the message to a JSON document and parses it back, so each assertion on the result
	 * sees only what survived the text form.
	 */
	private LiaMessage<?> jsonRoundTrip(LiaMessage<?> message) {
		return (LiaMessage<?>) json.convertToObject(json.convertToDocument(message));
	}

	/**
	 * A current-weather request with the shared inputs that asks for a JSON response; the JSON and
	 * XML round trips both start from it.
	 */
	private static LiaMessage<?> weatherRequest() {
		return LiaMessageSimpleBuilder.buildServiceRequest("WeatherApp", Domain.WEATHER, Weather.CURRENT_WEATHER,
				Messages.inputs(), LiaHeaderValue.JSON_DATA);
	}

	@Test
	public void convertsToJsonAndBack() {
		LiaMessage<?> message = weatherRequest();

		LiaMessage<?> back = jsonRoundTrip(message);

		// Headers are compared as whole objects, so every header must come back equal.
		assertEquals(message.getHeaders(), back.getHeaders());
		// The payload comes back as a command, the same class it went in as, not a generic
		// payload.
		assertTrue(back.getPayload() instanceof LiaCommand);
		assertEquals(Weather.CURRENT_WEATHER, LiaMessageUtil.getServiceAction(back));
		// Inputs are found by key rather than by position, so the order they come back in does not
		// matter.
		ServiceInput city = LiaMessageUtil.getServiceInputs(back).stream()
				.filter(input -> input.getKey().equals("city")).findFirst().get();
		assertEquals("Seoul", city.getValue());
		assertEquals("where", city.getAnnotation());
		// The 'expectation' input is also reachable through getExpectation.
		assertEquals("today", LiaMessageUtil.getExpectation(back).getValue());
	}

	@Test
	public void subscribeAndUnsubscribeSurviveJson() {
		// A subscription travels as an event payload that carries the subscriber and the list of
		// interests.
		LiaMessage<?> subscribe = jsonRoundTrip(LiaMessageSimpleBuilder.buildSubscription(Messages.subscriber(), Messages.interests()));
		LiaSubscription subscription = Messages.subscriptionOf(subscribe);
		assertTrue(subscribe.getPayload() instanceof LiaEvent);
		assertEquals(Intention.Subscribe, subscription.getIntention());
		assertEquals("tok", subscription.getSubscriber().getUserToken());
		assertTrue(subscription.getSubscriber().isStatus());
		// After the round trip, filter 0 of the first interest still maps 'road' to 'A1'.
		assertEquals("A1", subscription.getIntersts().get(0).getFilter(0).get("road"));
		// An empty interest list comes back empty rather than null.
		assertTrue(Messages.subscriptionOf(jsonRoundTrip(LiaMessageSimpleBuilder.buildSubscription(Messages.subscriber(),
				new ArrayList<SubscriptionInfo>()))).getIntersts().isEmpty());
		ArrayList<SubscriptionInfo> filterless = Messages.interests();
		// Clearing the first interest's filters checks that an empty filter list also survives as
		// empty.
		filterless.get(0).getFilterList().clear();
		assertTrue(Messages.subscriptionOf(jsonRoundTrip(LiaMessageSimpleBuilder.buildSubscription(Messages.subscriber(),
				filterless))).getIntersts().get(0).getFilterList().isEmpty());

		// An unsubscription carries only the subscriber: the intention is Unsubscribe, and the
		// interests are null rather than empty.
		LiaSubscription unsubscription = Messages.subscriptionOf(jsonRoundTrip(LiaMessageSimpleBuilder.buildUnsubscription(Messages.subscriber())));
		assertEquals(Intention.Unsubscribe, unsubscription.getIntention());
		assertEquals("m1", unsubscription.getSubscriber().getMemberID());
		assertNull(unsubscription.getIntersts());
	}

	@Test
	public void numbersBooleansSubscribersAndResultItemsComeBackFromJson() {
		// The results mix an int, a boolean, a double and a nested map, and a Subscriber object
		// goes into general data.
		LiaPayloadContent content = LiaPayloadContentBuilder.getInstance()
				.withResultItem("count", 5).withResultItem("ok", true).withResultItem("ratio", 0.5)
				.withResultItem("weather", Map.of("sky", "clear"))
				.withContent("generalData", "Subscriber", Messages.subscriber())
				.build();
		LiaMessage<?> message = LiaMessageBuilder.getInstance(
				LiaPayloadBuilder.getInstance(content).setMetadata("payloadType", "document").build()).build();

		LiaMessage<?> back = jsonRoundTrip(message);

		// Scalar results come back from JSON as strings: 5 as '5', true as 'true', 0.5 as '0.5'.
		Map<String, Object> results = LiaMessageUtil.getResults(back);
		assertEquals("5", results.get("count"));
		assertEquals("true", results.get("ok"));
		assertEquals("0.5", results.get("ratio"));
		// The nested result is read through the content unpacker, whose getResultItem returns it
		// as a map.
		assertEquals("clear", LiaPayloadContentUnpacker.unpack(LiaMessageUtil.getLiaPayloadContent(back)).getResultItem("weather").get("sky"));
		// The Subscriber in general data comes back as a plain map, not a Subscriber, with its
		// boolean status as the string 'true'.
		Map<?, ?> subscriber = (Map<?, ?>) LiaMessageUtil.getLiaPayloadContent(back).getGeneralDatum("Subscriber");
		assertEquals("true", subscriber.get("status"));
	}

	@Test
	public void jsonConversionGivesNullForWhatIsNoMessage() {
		// An object that is not a message gives no document, and JSON whose LiaMessage object is
		// empty gives no message.
		assertNull(json.convertToDocument("not a message"));
		assertNull(json.convertToObject("{\"LiaMessage\":{}}"));
	}

	@Test
	public void convertsToXmlAndBackAndUnpacks() throws Exception {
		LiaMessage<?> message = weatherRequest();
		// The XML text is built once, so the same string feeds both the converter and the unpacker
		// below.
		String xml = LiaMessageUtilForXML.convertToXmlString(message);

		LiaMessage<?> back = (LiaMessage<?>) LiaXmlConverterFactory.makeXmlConverter().convertToObject(xml);
		// The request id is written in a CDATA section that begins with the app id and '|'.
		assertTrue(xml.contains("<![CDATA[WeatherApp|"));
		assertEquals(message.getHeaders(), back.getHeaders());
		// The first service input keeps its annotation through XML.
		assertEquals("where", LiaMessageUtil.getServiceInputs(back).get(0).getAnnotation());

		LiaXmlMessageUnpacker unpacked = LiaXmlMessageUnpacker.unpack(xml);
		assertEquals(message.getHeaders().getRequestId(), unpacked.getRequestId());
		assertEquals(LiaHeaderValue.JSON_DATA, unpacked.getExpectedResponseType());
		// The QoS interval comes back from the unpacker as the string '3000'.
		assertEquals("3000", unpacked.getQosExpirationInterval());
		assertTrue(unpacked.getPayload() instanceof LiaCommand);
		assertEquals("command", unpacked.getPayloadMetadata().get("payloadType"));
		// getMsg gives back a whole message, so the usual utilities such as getDomain still apply.
		assertEquals(Domain.WEATHER, LiaMessageUtil.getDomain(unpacked.getMsg()));
	}

	@Test
	public void xmlKeepsTextThatHoldsTheCdataEnd() {
		ArrayList<ServiceInput> inputs = new ArrayList<ServiceInput>();
		// The value holds ']]>', the sequence that ends a CDATA section, so it only comes back
		// intact if the XML writer handles that sequence.
		inputs.add(Messages.input("query", "a]]>b", null));
		LiaMessage<?> message = LiaMessageSimpleBuilder.buildServiceRequest("WeatherApp", Domain.WEATHER,
				Weather.CURRENT_WEATHER, inputs, LiaHeaderValue.JSON_DATA);

		LiaMessage<?> back = (LiaMessage<?>) LiaXmlConverterFactory.makeXmlConverter()
				.convertToObject(LiaMessageUtilForXML.convertToXmlString(message));
		assertEquals("a]]>b", LiaMessageUtil.getServiceInputs(back).get(0).getValue());
	}

	@Test
	public void unpacksXmlOfMessageWithoutAppId() throws Exception {
		LiaMessage<?> message = LiaMessageBuilder.getInstance(
				LiaPayloadBuilder.getInstance(new LiaPayloadContent()).setMetadata("payloadType", "document").build()).build();

		LiaXmlMessageUnpacker unpacked = LiaXmlMessageUnpacker.unpack(LiaMessageUtilForXML.convertToXmlString(message));
		// With no app id set, the request id is null and the message source comes back as
		// 'lis-client-app'.
		assertNull(unpacked.getRequestId());
		assertEquals("lis-client-app", unpacked.getMsgSource());
		assertEquals("document", unpacked.getPayloadMetadata().get("payloadType"));
	}

	@Test
	public void jsonKeepsNoMetadataAndNullFields() {
		// Setting country to null checks that a null field does not stop the other subscriber
		// fields from converting.
		Subscriber subscriber = Messages.subscriber();
		subscriber.setCountry(null);
		// The payload is built with no metadata at all, and the message must still convert to JSON
		// and back.
		LiaMessage<?> message = LiaMessageBuilder.getInstance(LiaPayloadBuilder.getInstance(
				LiaPayloadContentBuilder.getInstance().withContent("generalData", "Subscriber", subscriber).build()).build()).build();

		Map<?, ?> back = (Map<?, ?>) LiaMessageUtil.getLiaPayloadContent(jsonRoundTrip(message)).getGeneralDatum("Subscriber");
		assertEquals("tok", back.get("userToken"));
	}

	@Test
	public void subscriberValuesWithQuotesSurviveJson() {
		Subscriber subscriber = Messages.subscriber();
		// The token holds a double quote and a backslash, the two characters a JSON string must
		// escape.
		subscriber.setUserToken("a\"b\\c");

		LiaSubscription back = Messages.subscriptionOf(jsonRoundTrip(LiaMessageSimpleBuilder.buildUnsubscription(subscriber)));
		assertEquals("a\"b\\c", back.getSubscriber().getUserToken());
	}
}
