/*
 * Exercises LiaMessageSimpleBuilder's three kinds of build: service requests returned as
 * LiaMessage objects, service requests rendered straight to JSON or XML strings, and subscribe or
 * unsubscribe events. Each test builds from the shared inputs in Messages. It then reads the
 * result back through LiaMessageUtil, and string builds are first decoded with the JSON converter
 * or the XML unpacker. String builds also report their format through getContentType, which each
 * test reads on the thread that did the build.
 */
package com.lge.polaris.lis.core.common.liamessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lge.polaris.lis.core.common.liamessage.base.constants.Country;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Domain;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Language;
import com.lge.polaris.lis.core.common.liamessage.base.constants.LiaHeaderValue;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.Weather;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.CountryException;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.LanguageException;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.MessageBuildingException;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaCommand;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaEvent;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.LiaUnitServiceRequest;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.Intention;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.LiaSubscription;
import com.lge.polaris.lis.core.common.liamessage.util.base.LiaMessageSimpleBuilder;
import com.lge.polaris.lis.core.common.liamessage.util.base.LiaMessageUtil;
import com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.factory.LiaJsonConverterFactory;
import com.lge.polaris.lis.core.common.liamessage.util.type.xml.unpacker.LiaXmlMessageUnpacker;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LiaMessageSimpleBuilderTest {

	@Test
	public void buildsServiceRequestAndReadsItBack() throws Exception {
		// The app ID, domain, action and input list given here are each read back below; the
		// expectation is one of the inputs, not a separate argument.
		LiaMessage<?> message = LiaMessageSimpleBuilder.buildServiceRequest("WeatherApp", Domain.WEATHER,
				Weather.CURRENT_WEATHER, Messages.inputs(), LiaHeaderValue.JSON_DATA);

		assertTrue(message.getPayload() instanceof LiaCommand);
		assertEquals(Domain.WEATHER, LiaMessageUtil.getDomain(message));
		assertEquals(Weather.CURRENT_WEATHER, LiaMessageUtil.getServiceAction(message));
		// Index 0 is the "city" input, in the order Messages.inputs() builds; the EXPECTATION
		// input is found by its key, not its position.
		assertEquals("Seoul", LiaMessageUtil.getServiceInputs(message).get(0).getValue());
		assertEquals("today", LiaMessageUtil.getExpectation(message).getValue());
		assertEquals("WeatherApp", LiaMessageUtil.getAppID(message));
		assertEquals(LiaHeaderValue.JSON_DATA, message.getHeaders().getExpectedResponseType());
	}

	@Test
	public void answerToAnOriginalKeepsItsHeadersAndForcesCommand() throws Exception {
		// A subscription is an LiaEvent, so using it as the original shows that the answer's
		// payload type does not come from the original.
		LiaMessage<?> original = LiaMessageSimpleBuilder.buildSubscription(Messages.subscriber(), Messages.interests());
		LiaUnitServiceRequest request = new LiaUnitServiceRequest(Domain.WEATHER, Weather.CURRENT_WEATHER, Messages.inputs());

		LiaMessage<?> answer = LiaMessageSimpleBuilder.buildServiceRequest(request, original);

		assertEquals(original.getHeaders().getRequestId(), answer.getHeaders().getRequestId());
		assertTrue(answer.getPayload() instanceof LiaCommand);
		// Built with neither an original nor an app ID, the request carries the default app ID
		// "ADMIN".
		assertEquals("ADMIN", LiaMessageUtil.getAppID(LiaMessageSimpleBuilder.buildServiceRequest(request)));
	}

	@Test
	public void unsupportedResponseTypeGivesNull() {
		LiaUnitServiceRequest request = new LiaUnitServiceRequest(Domain.WEATHER, Weather.CURRENT_WEATHER, Messages.inputs());

		// An expected response type the builder does not know, such as "text/plain", yields null
		// rather than an exception, with or without an app ID.
		assertNull(LiaMessageSimpleBuilder.buildServiceRequest(request, "text/plain"));
		assertNull(LiaMessageSimpleBuilder.buildServiceRequest("WeatherApp", request, "text/plain"));
	}

	@Test
	public void buildsStraightToJsonAndXmlStrings() throws Exception {
		// A JSON_REQUEST build with a null expected response type; the decoded message shows that
		// null becomes XML_DATA.
		String json = LiaMessageSimpleBuilder.buildServiceRequest("WeatherApp", LiaMessageSimpleBuilder.JSON_REQUEST, null,
				Language.EN, Country.USA, Domain.WEATHER, Weather.CURRENT_WEATHER, Messages.inputs());
		// getContentType gives the format of the latest string build, so it is checked right after
		// each build.
		assertEquals("text/json;charset=utf-8", LiaMessageSimpleBuilder.getContentType());
		LiaMessage<?> fromJson = (LiaMessage<?>) LiaJsonConverterFactory.makeJsonConverter().convertToObject(json);
		assertEquals(Language.EN, LiaMessageUtil.getSupportedLanguage(fromJson));
		assertEquals(Country.USA, LiaMessageUtil.getCountryCode(fromJson));
		assertEquals(LiaHeaderValue.XML_DATA, fromJson.getHeaders().getExpectedResponseType());

		// With a null request type the builder renders XML, and the null app ID, language and
		// country fall back to ADMIN, KO and KOR, as the reads below show.
		String xml = LiaMessageSimpleBuilder.buildServiceRequest(null, null, LiaHeaderValue.JSON_DATA, null, null,
				Domain.WEATHER, Weather.CURRENT_WEATHER, Messages.inputs());
		assertEquals("text/xml;charset=utf-8", LiaMessageSimpleBuilder.getContentType());
		LiaMessage<?> fromXml = LiaXmlMessageUnpacker.unpack(xml).getMsg();
		assertEquals("ADMIN", LiaMessageUtil.getAppID(fromXml));
		assertEquals(Language.KO, LiaMessageUtil.getSupportedLanguage(fromXml));
		assertEquals(Country.KOR, LiaMessageUtil.getCountryCode(fromXml));
		assertEquals(Weather.CURRENT_WEATHER, LiaMessageUtil.getServiceAction(fromXml));
	}

	@Test
	public void eachThreadReadsTheContentTypeOfItsOwnBuild() throws Exception {
		LiaMessageSimpleBuilder.buildServiceRequest("WeatherApp", LiaMessageSimpleBuilder.JSON_REQUEST, null, null,
				null, Domain.WEATHER, Weather.CURRENT_WEATHER, Messages.inputs());
		// A second thread builds XML; an AssertionError thrown there ends only that thread and
		// would not fail this test.
		Thread other = new Thread(() -> {
			try {
				LiaMessageSimpleBuilder.buildServiceRequest("WeatherApp", LiaMessageSimpleBuilder.XML_REQUEST, null,
						null, null, Domain.WEATHER, Weather.CURRENT_WEATHER, Messages.inputs());
			} catch (MessageBuildingException e) {
				throw new AssertionError(e);
			}
		});
		other.start();
		// join() makes the XML build finish before the read, so a content type shared across
		// threads would show XML here.
		other.join();
		assertEquals("text/json;charset=utf-8", LiaMessageSimpleBuilder.getContentType());
	}

	@Test
	public void stringBuildRefusesMissingPartsAndUnsupportedLocales() {
		// A null domain is refused with code LMBE_100 and a null service action with LMBE_200, so
		// both are checked through errorReportOf.
		assertTrue(errorReportOf(() -> LiaMessageSimpleBuilder.buildServiceRequest("App", "json", null, null, null,
				null, Weather.CURRENT_WEATHER, Messages.inputs())).contains("Error code is LMBE_100"));
		assertTrue(errorReportOf(() -> LiaMessageSimpleBuilder.buildServiceRequest("App", "json", null, null, null,
				Domain.WEATHER, null, Messages.inputs())).contains("Error code is LMBE_200"));
		// Locale strings are checked against what the builder supports: lower-case "ko" throws
		// LanguageException and "UK" throws CountryException.
		assertThrows(LanguageException.class, () -> LiaMessageSimpleBuilder.buildServiceRequest("App", "json", null,
				"ko", null, Domain.WEATHER, Weather.CURRENT_WEATHER, Messages.inputs()));
		assertThrows(CountryException.class, () -> LiaMessageSimpleBuilder.buildServiceRequest("App", "json", null,
				null, "UK", Domain.WEATHER, Weather.CURRENT_WEATHER, Messages.inputs()));
		// Upper-case "JSON" is not accepted as a request type.
		assertThrows(MessageBuildingException.class, () -> LiaMessageSimpleBuilder.buildServiceRequest("App", "JSON",
				null, null, null, Domain.WEATHER, Weather.CURRENT_WEATHER, Messages.inputs()));
	}

	@Test
	public void buildsSubscribeAndUnsubscribeMessages() {
		LiaMessage<?> subscribe = LiaMessageSimpleBuilder.buildSubscription(Messages.subscriber(), Messages.interests());
		LiaSubscription subscription = Messages.subscriptionOf(subscribe);
		assertTrue(subscribe.getPayload() instanceof LiaEvent);
		assertEquals("ADMIN", LiaMessageUtil.getAppID(subscribe));
		assertEquals(Intention.Subscribe, subscription.getIntention());
		// getFilter(0) on the first interest is the road=A1 pair that Messages.interests() adds.
		assertEquals("A1", subscription.getIntersts().get(0).getFilter(0).get("road"));

		// An unsubscription takes only the subscriber, so its interests are null rather than an
		// empty list.
		LiaMessage<?> unsubscribe = LiaMessageSimpleBuilder.buildUnsubscription(Messages.subscriber());
		LiaSubscription unsubscription = Messages.subscriptionOf(unsubscribe);
		assertTrue(unsubscribe.getPayload() instanceof LiaEvent);
		assertEquals(Intention.Unsubscribe, unsubscription.getIntention());
		// getMemberID returns the "m1" that Messages.subscriber() sets through setSubscriberID.
		assertEquals("m1", unsubscription.getSubscriber().getMemberID());
		assertNull(unsubscription.getIntersts());
	}

	/** The error code of a MessageBuildingException shows only in the report it prints. */
	private static String errorReportOf(ThrowingRunnable build) {
		PrintStream err = System.err;
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once.
		System.setErr(new PrintStream(report, true));
		try {
			assertThrows(MessageBuildingException.class, build);
		} finally {
			// Restored in finally so that a failing assertThrows does not leave later tests
			// writing into this buffer.
			System.setErr(err);
		}
		return report.toString();
	}
}
