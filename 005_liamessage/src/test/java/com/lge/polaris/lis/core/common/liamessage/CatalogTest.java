/*
 * Checks the constant catalogs: language and country codes with their name lookups, the table of
 * actions per domain, and the binder that maps a message destination to a server URL. The name
 * lookups return a code for a full name and throw for the other inputs tried here, such as a
 * lower-case code or an abbreviation.
 */
package com.lge.polaris.lis.core.common.liamessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaMessageBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Country;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Domain;
import com.lge.polaris.lis.core.common.liamessage.base.constants.Language;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.Traffic;
import com.lge.polaris.lis.core.common.liamessage.base.constants.services.Weather;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.CountryException;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.LanguageException;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.LiaPayloadContent;
import com.lge.polaris.lis.core.common.liamessage.util.base.binder.LISBinder;
import com.lge.polaris.lis.core.common.liamessage.util.base.binder.LISConfiguration;

import org.junit.Test;

import java.util.Arrays;

public class CatalogTest {

	@Test
	public void languageAndCountryCatalogsMapNamesAndCodesToCodes() throws Exception {
		// Pins the string behind each language constant, so changing any of them fails here.
		assertEquals(Arrays.asList("KO", "EN", "JP", "FR", "ZH"),
				Arrays.asList(Language.KOREAN, Language.EN, Language.JP, Language.FR, Language.ZH));
		assertEquals("JP", Language.getLanguageCode("Japanese"));
		// 'ko' is not accepted as a language name, so the lookup raises LanguageException.
		assertThrows(LanguageException.class, () -> Language.getLanguageCode("ko"));

		assertEquals(Arrays.asList("KOR", "USA", "CHN", "FRA", "GBR"),
				Arrays.asList(Country.SOUTH_KOREA, Country.USA, Country.CHN, Country.FRA, Country.GBR));
		assertEquals("GBR", Country.getCountryCode("United Kingdom"));
		// 'UK' is not accepted either, so the lookup raises CountryException instead of returning
		// GBR.
		assertThrows(CountryException.class, () -> Country.getCountryCode("UK"));
	}

	@Test
	public void domainCatalogListsEachDomainsActions() {
		// Each domain's list holds only its own actions, so a traffic action is absent from the
		// weather list.
		assertTrue(Domain.getServiceActionList(Domain.WEATHER).contains(Weather.CURRENT_WEATHER));
		assertFalse(Domain.getServiceActionList(Domain.WEATHER).contains(Traffic.ROUTE_TRAFFIC_INFO));
		// An unknown domain gives null, not an empty list, so callers must check for null before
		// using the result.
		assertNull(Domain.getServiceActionList("DOMAIN_UNKNOWN"));
		// The map holds 13 domains, so adding or removing a domain changes this count.
		assertEquals(13, Domain.getDomainServiceActionMap().size());
	}

	@Test
	public void lisBinderFindsTheUrlOfTheDestination() throws Exception {
		LiaPayload<LiaPayloadContent> payload = LiaPayloadBuilder.getInstance(new LiaPayloadContent()).build();
		LiaMessage<?> test = LiaMessageBuilder.getInstance(payload).setDestination(LISConfiguration.TEST_VERSION_0_5_4).build();
		LiaMessage<?> current = LiaMessageBuilder.getInstance(payload).build();

		// The test destination resolves to its fixed URL, while a message built without
		// setDestination gives null from getURL.
		assertEquals("http://203.0.113.3:9080/lis054/liacloud.cic", new LISBinder().getURL(test));
		assertNull(new LISBinder().getURL(current));
	}
}
