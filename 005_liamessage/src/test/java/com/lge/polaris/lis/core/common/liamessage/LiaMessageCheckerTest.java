/*
 * Checks the four validators against accepted and rejected inputs: header keys and values, payload
 * metadata keys, whether a service request's action belongs to its domain, and which category a
 * key or payload falls in. Most header keys are probed with one value that passes and one that
 * fails, which marks the edge of each rule.
 */
package com.lge.polaris.lis.core.common.liamessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadContentBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Domain;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.Traffic;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.Weather;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.LiaPayloadContent;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.LiaUnitServiceRequest;
import com.lge.polaris.lis.core.common.liamessage.base.validator.LiaMessageCategoryChecker;
import com.lge.polaris.lis.core.common.liamessage.base.validator.LiaMessageHeaderChecker;
import com.lge.polaris.lis.core.common.liamessage.base.validator.LiaPayloadContentChecker;
import com.lge.polaris.lis.core.common.liamessage.base.validator.LiaPayloadMetadataChecker;
import com.lge.polaris.lis.core.common.liamessage.util.base.LiaMessageSimpleBuilder;
import com.lge.polaris.lis.core.common.liamessage.util.base.binder.LISConfiguration;

import org.junit.Test;

public class LiaMessageCheckerTest {

	@Test
	public void headerCheckerAcceptsOnlyListedKeysAndValues() {
		assertTrue(LiaMessageHeaderChecker.isValidHeaderKey("requestId"));
		// Key matching depends on case: 'RequestId' fails where 'requestId' passes.
		assertFalse(LiaMessageHeaderChecker.isValidHeaderKey("RequestId"));

		assertTrue(LiaMessageHeaderChecker.isValidHeaderContent("expectedResponseContentType", "presentation/url"));
		// Response content types come from a fixed set, and 'text/plain' is not in it.
		assertFalse(LiaMessageHeaderChecker.isValidHeaderContent("expectedResponseContentType", "text/plain"));
		assertTrue(LiaMessageHeaderChecker.isValidHeaderContent("messageSource", "android"));
		assertFalse(LiaMessageHeaderChecker.isValidHeaderContent("messageSource", "ios"));
		assertTrue(LiaMessageHeaderChecker.isValidHeaderContent("messageDestination", LISConfiguration.VERSION_0_5_5));
		// VERSION_0_5_5 passes as a destination, but the MSG_VERSION_0_5_4 constant does not,
		// although LISConfiguration defines both.
		assertFalse(LiaMessageHeaderChecker.isValidHeaderContent("messageDestination", LISConfiguration.MSG_VERSION_0_5_4));
		// 30000 passes and 30001 fails, so 30000 is the largest accepted interval; a negative
		// value also fails.
		assertTrue(LiaMessageHeaderChecker.isValidHeaderContent("qosExpirationInterval", "30000"));
		assertFalse(LiaMessageHeaderChecker.isValidHeaderContent("qosExpirationInterval", "30001"));
		assertFalse(LiaMessageHeaderChecker.isValidHeaderContent("qosExpirationInterval", "-1"));
		// Language accepts the full name or the upper-case code, and the lower-case 'ko' fails.
		assertTrue(LiaMessageHeaderChecker.isValidHeaderContent("language", "Korean"));
		assertTrue(LiaMessageHeaderChecker.isValidHeaderContent("language", "KO"));
		assertFalse(LiaMessageHeaderChecker.isValidHeaderContent("language", "ko"));
		// Country likewise accepts a full name or a three-letter code, and 'UK' is neither.
		assertTrue(LiaMessageHeaderChecker.isValidHeaderContent("countryCode", "United Kingdom"));
		assertTrue(LiaMessageHeaderChecker.isValidHeaderContent("countryCode", "GBR"));
		assertFalse(LiaMessageHeaderChecker.isValidHeaderContent("countryCode", "UK"));
		// '1' is not accepted as a timestamp value.
		assertFalse(LiaMessageHeaderChecker.isValidHeaderContent("timestamp", "1"));
	}

	@Test
	public void metadataCheckerAcceptsBothSpellingsOfTheListedKeys() {
		assertTrue(LiaPayloadMetadataChecker.isValidMetaKey("payloadType"));
		// Both camelCase and snake_case spellings pass, but the all-lower-case 'payloadtype' does
		// not.
		assertTrue(LiaPayloadMetadataChecker.isValidMetaKey("payload_type"));
		assertTrue(LiaPayloadMetadataChecker.isValidMetaKey("unitTaskId"));
		assertFalse(LiaPayloadMetadataChecker.isValidMetaKey("payloadtype"));
	}

	@Test
	public void contentCheckerWantsAnActionOfTheRequestsDomain() {
		// A request passes only when its action belongs to its own domain; a weather action under
		// traffic fails, and so does an unknown domain even with a real action.
		assertTrue(LiaPayloadContentChecker.isValidRequest(new LiaUnitServiceRequest(Domain.TRAFFIC, Traffic.ROUTE_TRAFFIC_INFO, null)));
		assertFalse(LiaPayloadContentChecker.isValidRequest(new LiaUnitServiceRequest(Domain.TRAFFIC, Weather.CURRENT_WEATHER, null)));
		assertFalse(LiaPayloadContentChecker.isValidRequest(new LiaUnitServiceRequest("DOMAIN_UNKNOWN", Weather.CURRENT_WEATHER, null)));
	}

	@Test
	public void categoryCheckerNamesTheCategoryOfKeyOrPayload() {
		// Key lookup maps 'NLP' to 'nlpCategory' and gives null for keys it does not list, such as
		// 'Context'.
		assertEquals("nlpCategory", LiaMessageCategoryChecker.getCategory("NLP"));
		assertNull(LiaMessageCategoryChecker.getCategory("Context"));

		// A subscription payload falls in 'serviceCategory', a payload with an NLPInputData datum
		// in 'nlpCategory', and a payload with empty content in none.
		Object subscription = LiaMessageSimpleBuilder.buildSubscription(Messages.subscriber(), Messages.interests()).getPayload();
		assertEquals("serviceCategory", LiaMessageCategoryChecker.getCategory(subscription));
		LiaPayloadContent nlp = LiaPayloadContentBuilder.getInstance().withTaskSpecificDatum("NLPInputData", "weather tomorrow").build();
		assertEquals("nlpCategory", LiaMessageCategoryChecker.getCategory(LiaPayloadBuilder.getInstance(nlp).build()));
		assertNull(LiaMessageCategoryChecker.getCategory(LiaPayloadBuilder.getInstance(new LiaPayloadContent()).build()));
	}
}
