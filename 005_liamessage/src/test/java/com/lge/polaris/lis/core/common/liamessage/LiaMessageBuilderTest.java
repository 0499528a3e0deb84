/*
 * Checks the three builders that assemble a message. The content builder fills task data, general
 * data, results and requirements. The payload builder wraps that content and picks the payload
 * class from its metadata. The message builder then adds headers, and the values are read back
 * through LiaMessageUtil and the header accessors. The last test shows that rejected values are
 * not stored: an unknown metadata key is absent, an unlisted response type leaves XML_DATA, and a
 * rejected language leaves getLanguageInUse throwing.
 */
package com.lge.polaris.lis.core.common.liamessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaMessageBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadContentBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Country;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Domain;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Language;
import com.lge.polaris.lis.core.common.liamessage.base.constants.LiaHeaderValue;
import com.lge.polaris.lis.core.common.liamessage.base.constants.LiaNameSpace;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.Weather;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.HeaderException;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaCommand;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaDocument;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaEvent;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaGenericPayload;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaRecurrence;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.LiaPayloadContent;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.LiaUnitServiceRequest;
import com.lge.polaris.lis.core.common.liamessage.util.base.LiaMessageUtil;
import com.lge.polaris.lis.core.common.liamessage.util.base.binder.LISConfiguration;

import org.junit.Test;

public class LiaMessageBuilderTest {

	@Test
	public void buildsMessageByHand() throws Exception {
		// The unit service request carries the domain and action that getDomain reports below.
		// withContent takes a section, a key and a value, and 'User' is read back with
		// getGeneralDatum. Result and requirement items go into separate maps, read back through
		// getResults and getRequirements.
		LiaPayloadContent content = LiaPayloadContentBuilder.getInstance()
				.withTaskSpecificDatum("LiaUnitServiceRequest",
						new LiaUnitServiceRequest(Domain.WEATHER, Weather.CURRENT_WEATHER, Messages.inputs()))
				.withContent("generalData", "User", "kim")
				.withResultItem("temperature", "21")
				.withRequirementItem("unit", "celsius")
				.build();
		// payloadType 'command' makes the builder produce a LiaCommand, and commandId becomes that
		// command's id.
		LiaPayload<LiaPayloadContent> payload = LiaPayloadBuilder.getInstance(content)
				.setMetadata("payloadType", "command").setMetadata("commandId", "c-1").build();
		// Language and country are given as catalog codes, the form the header checker accepts.
		LiaMessage<?> message = LiaMessageBuilder.getInstance(payload).setAppID("WeatherApp")
				.setLanguage(Language.FR).setCountryCode(Country.FRA).setDestination(LISConfiguration.VERSION_0_5_4).build();

		// The cast holds only because payloadType was 'command'.
		assertEquals("c-1", ((LiaCommand<?>) message.getPayload()).getCommandID());
		assertEquals(Domain.WEATHER, LiaMessageUtil.getDomain(message));
		assertEquals("kim", LiaMessageUtil.getLiaPayloadContent(message).getGeneralDatum("User"));
		assertEquals("21", LiaMessageUtil.getResults(message).get("temperature"));
		assertEquals("celsius", LiaMessageUtil.getRequirements(message).get("unit"));
		assertEquals("WeatherApp", LiaMessageUtil.getAppID(message));
		assertEquals(Language.FR, LiaMessageUtil.getSupportedLanguage(message));
		assertEquals(Country.FRA, LiaMessageUtil.getCountryCode(message));
		assertEquals(LISConfiguration.VERSION_0_5_4, message.getHeaders().getMessageDestination());
	}

	@Test
	public void payloadTypePicksThePayloadClassUnderEitherSpelling() {
		// The same empty content is reused throughout, so only the payload type decides the class.
		LiaPayloadContent content = new LiaPayloadContent();

		assertTrue(LiaPayloadBuilder.getInstance(content).setMetadata("payloadType", "event").build() instanceof LiaEvent);
		// The snake_case key payload_type is honoured as well as payloadType.
		assertTrue(LiaPayloadBuilder.getInstance(content).setMetadata("payload_type", "document").build() instanceof LiaDocument);
		assertTrue(LiaPayloadBuilder.getInstance(content).setMetadata("payloadType", "recurrence").build() instanceof LiaRecurrence);
		// An unrecognised type gives exactly LiaGenericPayload and not a subclass, hence getClass
		// here instead of instanceof.
		assertEquals(LiaGenericPayload.class, LiaPayloadBuilder.getInstance(content).setMetadata("payloadType", "other").build().getClass());
	}

	@Test
	public void rejectedMetadataAndHeadersAreNotStoredAndAbsentMetadataIsNull() throws Exception {
		// 'color' is not a listed metadata key, so it is dropped, and commandId was never set, so
		// the command id is null.
		LiaPayload<LiaPayloadContent> payload = LiaPayloadBuilder.getInstance(new LiaPayloadContent())
				.setMetadata("payloadType", "command").setMetadata("color", "red").build();
		assertFalse(payload.getPayloadMetadata().containsKey("color"));
		assertNull(((LiaCommand<?>) payload).getCommandID());

		// Neither 'ko' nor 'text/plain' is accepted, so neither is stored: reading the language
		// throws HeaderException, and the response type stays XML_DATA.
		LiaMessage<?> message = LiaMessageBuilder.getInstance(payload).setLanguage("ko").setResponseType("text/plain")
				.setAppID("App|1").build();
		assertThrows(HeaderException.class, () -> message.getHeaders().getLanguageInUse());
		assertEquals(LiaHeaderValue.XML_DATA, message.getHeaders().getExpectedResponseType());
		assertEquals("App|1", message.getHeaders().getRequestId());
		// setHeader with the request-id namespace key sets the same header that setAppID fills.
		assertEquals("App|2", LiaMessageBuilder.getInstance(payload).setHeader(LiaNameSpace.MSG_REQ_ID, "App|2")
				.build().getHeaders().getRequestId());
	}
}
