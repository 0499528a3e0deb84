/*
 * Holds a message's headers as a Map view over a private HashMap copy of the caller's map, with
 * defaults filled in for four keys the caller left out. Lookups through get(Object) and
 * containsKey only see keys on LiaHeaderKey.HEADER_KEY_LIST, while size, keySet, values, entrySet
 * and containsValue see every stored key. The typed get(key, Class) skips that list and checks the
 * value's runtime type instead. New pairs can only enter through put, which consults
 * LiaMessageHeaderChecker; putAll, remove and clear always throw. The named getters wrap
 * get(Object), and some of them raise HeaderException when their key has no value.
 */
package com.lge.polaris.lis.core.common.liamessage.base.headers;

import com.lge.polaris.lis.core.common.liamessage.base.constants.LiaHeaderKey;
import com.lge.polaris.lis.core.common.liamessage.base.exceptions.HeaderException;
import com.lge.polaris.lis.core.common.liamessage.base.validator.LiaMessageHeaderChecker;
import com.lge.polaris.lis.core.common.liamessage.util.base.binder.LISConfiguration;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * To describe header.
 * 
 */
public class LiaMessageHeaders implements Map<String, Object>, Serializable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -6632665761829641457L;

    /**
     * ID generator.
     * 
     */
    public interface IdGenerator {
        /**
         * method for generating ID.
         * @return generated UUID
         */
        UUID generateId();
    }

    /** Map to put headers. **/
    private Map<String, Object> messageHeaders;

    /**
     * Constructor.
     * @param headers : input header.
     */
    public LiaMessageHeaders(Map<String, Object> headers) {
        // HashMap's copy constructor copies the entries, so later changes to the caller's map do
        // not reach these headers, though the values themselves are shared; a null input leaves
        // only the defaults.
        this.messageHeaders = (headers != null) ? new HashMap<String, Object>(headers)
                : new HashMap<String, Object>();
        // Runs after the copy so that any value the caller set explicitly wins over a default.
        initializeWithDefaultSetting();
    }

    /**
     * put default values for headers that are not set.
     */
    private void initializeWithDefaultSetting() {
        // Presence is tested on the backing map, not through the overridden containsKey, so a key
        // supplied with a null value counts as present and stays null.
        if (!this.messageHeaders.containsKey("expectedResponseContentType")) {
            this.messageHeaders.put("expectedResponseContentType", "data/xml");
        }
        if (!this.messageHeaders.containsKey("messageSource")) {
            this.messageHeaders.put("messageSource", "lis-client-app");
        }
        if (!this.messageHeaders.containsKey("messageDestination")) {
            this.messageHeaders.put("messageDestination", LISConfiguration.VERSION_0_6_1);
        }
        if (!this.messageHeaders.containsKey("qosExpirationInterval")) {
            // Stored as the String "3000", so get("qosExpirationInterval", Integer.class) throws
            // IllegalArgumentException while String.class returns it.
            this.messageHeaders.put("qosExpirationInterval", "3000");
        }
    }

    /**
     * Reads the backing map directly, so unlike get(Object) it is not limited to the allowed key
     * list. For example, with requestId holding a UUID, get("requestId", UUID.class) returns it
     * and get("requestId", String.class) throws; a missing or null value returns null before any
     * type check.
     */
    @SuppressWarnings("unchecked")
    /**
     * returns the header value checked against the given type.
     * @param <T> parameterized type.
     * @param key : the key(name) to look up.
     * @param type : expected type of the value.
     * @return the value, or null if absent.
     */
    public <T> T get(Object key, Class<T> type) {

        Object value = messageHeaders.get(key);
        if (value == null) {
            return null;
        }
        // isAssignableFrom accepts subclasses and implementations, so passing Object.class accepts
        // any stored value.
        if (!(type.isAssignableFrom(value.getClass()))) {
            throw new IllegalArgumentException("Incorrect type specified for header '" + key
                    + "'. Expected [" + type + "] but actual type is [" + value.getClass() + "]");
        }
        // The cast cannot fail at runtime because the check above has already passed.
        return (T) value;
    }

    @Override
    public int hashCode() {
        // Hash code and equality both depend only on the backing map, which keeps the two
        // consistent.
        return this.messageHeaders.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if ((object == null) || !(object instanceof LiaMessageHeaders)) {
            return false;
        }
        LiaMessageHeaders other = (LiaMessageHeaders) object;
        return this.messageHeaders.equals(other.messageHeaders);
    }

    @Override
    public String toString() {
        return this.messageHeaders.toString();
    }

    @Override
    public boolean containsKey(Object key) {
        boolean result = false;
        // True only when the key is both on the allowed list and stored; a stored key that is off
        // the list reports false even though keySet includes it.
        if (LiaHeaderKey.HEADER_KEY_LIST.contains(key) && this.messageHeaders.containsKey(key)) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean containsValue(Object value) {
        return this.messageHeaders.containsValue(value);
    }

    @Override
    public Set<java.util.Map.Entry<String, Object>> entrySet() {
        // The unmodifiable wrapper is a live view, so entries added later by put show through, but
        // callers cannot change the map through it.
        return Collections.unmodifiableSet(this.messageHeaders.entrySet());
    }

    @Override
    public Object get(Object key) {
        Object result = new Object();
        // headers are supposed to have only pre-fixed values.
        if (LiaHeaderKey.HEADER_KEY_LIST.contains(key)) {
            // Returns null both for keys off the list and for listed keys with no value, so
            // callers cannot tell the two cases apart.
            result = this.messageHeaders.get(key);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return this.messageHeaders.isEmpty();
    }

    @Override
    public Set<String> keySet() {
        return Collections.<String> unmodifiableSet(this.messageHeaders.keySet());
    }

    @Override
    public int size() {
        // Counts every stored key, including ones that get(Object) refuses to return.
        return this.messageHeaders.size();
    }

    @Override
    public Collection<Object> values() {
        return Collections.<Object> unmodifiableCollection(this.messageHeaders.values());
    }

    // Not allowed to modify.
    @Override
    public void putAll(Map<? extends String, ? extends Object> t) {
        // Together with remove and clear, this means stored headers can only be added or replaced
        // through put, never removed.
        throw new UnsupportedOperationException("MessageHeaders is immutable.");
    }

    @Override
    public Object remove(Object key) {
        throw new UnsupportedOperationException("MessageHeaders is immutable.");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("MessageHeaders is immutable.");
    }

    /**
     *
     * @return value in key "requestId".
     * @throws HeaderException : if the value is missing.
     */
    public UUID getId() throws HeaderException {
        // Uses the typed get, so a requestId stored as a String throws IllegalArgumentException
        // rather than HeaderException.
        if (this.get("requestId", UUID.class) == null) {
            throw new HeaderException();
        }
        return this.get("requestId", UUID.class);
    }

    /**
     *
     * @return value in key "requestId".
     * @throws HeaderException : if the value is missing.
     */
    public Object getRequestId() throws HeaderException {
        Object result = new Object();
        // Goes through get(Object), so if requestId is not on the allowed list this throws
        // HeaderException even when a value is stored.
        if (this.get("requestId") == null) {
            throw new HeaderException();
        } else {
            result = this.get("requestId");
        }
        return result;
    }

    /**
     *
     * @return value in key "correlationId".
     */
    public Object getCorrelationId() {
        Object result = new Object();
        // Optional headers such as this one return null instead of throwing when absent.
        if (this.get("correlationId") == null) {
            result = null;
        } else {
            result = this.get("correlationId");
        }
        return result;
    }

    /**
     *
     * @return value in key "expectedResponseContentType".
     * @throws HeaderException : if the value is missing.
     */
    public Object getExpectedResponseType() throws HeaderException {
        Object result = new Object();
        // The constructor fills this key when it is absent, so this throws only if the caller
        // supplied a null value or the key is off the allowed list.
        if (this.get("expectedResponseContentType") == null) {
            throw new HeaderException();
        } else {
            result = this.get("expectedResponseContentType");
        }
        return result;
    }

    /**
     *
     * @return value in key "messageSource".
     * @throws HeaderException : if the value is missing.
     */
    public Object getMessageSource() throws HeaderException {
        Object result = new Object();
        if (this.get("messageSource") == null) {
            throw new HeaderException();
        } else {
            result = this.get("messageSource");
        }
        return result;
    }

    /**
     * 
     * @return value in key "messageDestination".
     * @throws HeaderException : if the value is missing.
     */
    public Object getMessageDestination() throws HeaderException {
        Object result = new Object();
        if (this.get("messageDestination") == null) {
            throw new HeaderException();
        } else {
            result = this.get("messageDestination");
        }
        return result;
    }

    /**
     *
     * @return value in key "qosExpirationInterval".
     */
    public Object getExpirationInterval() {
        Object result = new Object();
        // Unless the caller overrode it, this returns the default String "3000".
        if (this.get("qosExpirationInterval") == null) {
            result = null;
        } else {
            result = this.get("qosExpirationInterval");
        }
        return result;
    }

    /**
     *
     * @return value in key "messageCreationTime".
     */
    public Object getMsgCreationTime() {
        Object result = new Object();
        if (this.get("messageCreationTime") == null) {
            result = null;
        } else {
            result = this.get("messageCreationTime");
        }
        return result;
    }

    /**
     * 
     * @return value in key "messageRequestTime".
     */
    public Object getMsgRequestTime() {
        Object result = new Object();
        if (this.get("messageRequestTime") == null) {
            result = null;
        } else {
            result = this.get("messageRequestTime");
        }
        return result;
    }

    /**
     *
     * @return value in key "language".
     * @throws HeaderException : if the value is missing.
     */
    public Object getLanguageInUse() throws HeaderException {
        Object result = new Object();
        // Language gets no default in the constructor, so this throws whenever the caller did not
        // provide it.
        if (this.get("language") == null) {
            throw new HeaderException();
        } else {
            result = this.get("language");
        }
        return result;
    }

    /**
     *
     * @return value in key "countryCode".
     */
    public Object getCountryCode() {
        Object result = new Object();
        if (this.get("countryCode") == null) {
            result = null;
        } else {
            result = this.get("countryCode");
        }
        return result;
    }

    /**
     * consult header checker.
     */
    @Override
    public Object put(String key, Object value) {
        // A pair is stored only if both checks pass, and then the previous value is returned. If
        // either check fails, a HeaderException is created, thrown and caught here, so its stack
        // trace and getError text go to standard error.
        if (LiaMessageHeaderChecker.isValidHeaderKey(key)) {
            if (LiaMessageHeaderChecker.isValidHeaderContent(key, value)) {
                return messageHeaders.put(key, value);
            }
        }
        try {
            throw new HeaderException();
        } catch (HeaderException e) {
            e.printStackTrace();
            System.err.println(e.getError());
        } finally {
            // A return inside finally makes the rejected path always return null, which looks the
            // same as storing a new key with no previous value, so callers cannot detect a
            // rejection from the result.
            return null;
        }
    }

}
