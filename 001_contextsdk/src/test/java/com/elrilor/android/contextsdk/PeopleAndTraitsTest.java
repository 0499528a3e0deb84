/*
 * Checks the SDK calls for the user account, people and traits against a stub server that is
 * started before each test and stopped after it. Each request reports through a
 * TestSupport.Result: get returns the value, and failureCode gives the WebException code of a
 * failed request. The tests cover creating the anonymous account and the secure preferences it
 * leaves behind, reading people as me, by id and in bulk, saving a person, and reading traits by
 * id, in bulk and for a person.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrilor.android.contextsdk.TestSupport.Result;
import com.elrilor.android.contextsdk.apiobjects.Person;
import com.elrilor.android.contextsdk.apiobjects.Trait;
import com.elrilor.android.contextsdk.apiobjects.UserAccount;
import com.elrilor.android.contextsdk.http.WebException;
import com.elrilor.android.contextsdk.p.SecurePreferences;
import com.lge.ia.stubs.aro.AroServer;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleAndTraitsTest {
    private AroServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void createUserSavesTheAnonymousAccount() throws Exception {
        AroContextualSdk sdk = TestSupport.newSdkWithUser(mServer.getBaseUrl());
        assertTrue(sdk.isUserCreated());
        // The account read back from SecurePreferences has a token, and its person URL ends with
        // the id that getMe returns, so the stored account and the server agree.
        UserAccount account = UserAccount.getUserAccount(new SecurePreferences(sdk.getContext()));
        assertFalse(account.getAccessToken().isEmpty());
        Result<Person> me = new Result<>();
        sdk.getMe(me);
        assertTrue(account.getPersonUrl().endsWith("/" + me.get().getId()));
    }

    @Test
    public void createUserWithoutAServerFailsAndSavesNothing() throws Exception {
        // With the server stopped, creating a user fails with CODE_RESPONSE_ERROR.
        mServer.stop();
        try {
            TestSupport.newSdkWithUser(mServer.getBaseUrl());
            fail("created a user without a server");
        } catch (WebException expected) {
            assertEquals(WebException.CODE_RESPONSE_ERROR, expected.getCode());
        }
        // A new SDK reports no user, so the failed attempt left no account behind.
        assertFalse(TestSupport.newSdk(mServer.getBaseUrl()).isUserCreated());
    }

    @Test
    public void peopleAreReadInEveryWayAndSaved() throws Exception {
        AroContextualSdk sdk = TestSupport.newSdkWithUser(mServer.getBaseUrl());
        Result<Person> me = new Result<>();
        sdk.getMe(me);
        Person person = me.get();
        // The stub server's "me" has these two trait ids, in this order.
        assertEquals(Arrays.asList("early-riser", "commuter"), person.getTraitIds());

        Result<Person> byId = new Result<>();
        sdk.getPerson(person.getId(), byId);
        assertEquals(person.getAccountCreated(), byId.get().getAccountCreated());

        Result<Map<String, Person>> bulk = new Result<>();
        // The unknown id comes back as a key mapped to null rather than being left out of the map.
        sdk.getPeople(Arrays.asList(person.getId(), "nobody"), bulk);
        assertEquals(person.getId(), bulk.get().get(person.getId()).getId());
        assertTrue(bulk.get().containsKey("nobody"));
        assertNull(bulk.get().get("nobody"));

        Result<Person> saved = new Result<>();
        // The whole JSON of the person is sent with only firstName changed; both the reply and a
        // later getMe show the new name.
        sdk.savePerson(new Person(person.getJsonObject().put("firstName", "Ann")), saved);
        assertEquals("Ann", saved.get().getFirstName());
        Result<Person> again = new Result<>();
        sdk.getMe(again);
        assertEquals("Ann", again.get().getFirstName());

        Result<Person> missing = new Result<>();
        sdk.getPerson("nobody", missing);
        // An unknown id fails, and failureCode gives the not-found code instead of a value.
        assertEquals(WebException.CODE_NOT_FOUND, missing.failureCode());
    }

    @Test
    public void traitsAreReadByIdInBulkAndForAPerson() throws Exception {
        AroContextualSdk sdk = TestSupport.newSdkWithUser(mServer.getBaseUrl());
        Result<Trait> trait = new Result<>();
        sdk.getTrait("commuter", trait);
        assertEquals("Commuter", trait.get().getName());
        assertEquals("Has a regular commute.", trait.get().getDescription());

        Result<Map<String, Trait>> traits = new Result<>();
        sdk.getTraits(Arrays.asList("homebody", "unknown"), traits);
        assertEquals("Homebody", traits.get().get("homebody").getName());
        // A missing trait reads as null from the bulk map.
        assertNull(traits.get().get("unknown"));

        Result<Person> me = new Result<>();
        sdk.getMe(me);
        Result<Map<String, Trait>> ofMe = new Result<>();
        // Passing a Person looks up that person's own trait ids, which gives two traits.
        sdk.getTraits(me.get(), ofMe);
        assertEquals(2, ofMe.get().size());
        assertEquals("Early riser", ofMe.get().get("early-riser").getName());
    }
}
