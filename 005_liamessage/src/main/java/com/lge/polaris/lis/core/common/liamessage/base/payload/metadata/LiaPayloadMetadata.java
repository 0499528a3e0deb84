/*
 * Wraps a String-keyed map of payload metadata and exposes it through the Map interface, filtering
 * keys through LiaPayloadMetadataChecker.isValidMetaKey on put and on the single-argument get.
 * Rejected keys are reported on standard error and answered with null instead of an exception.
 * Reads hand out unmodifiable views, and putAll, remove and clear throw, so entries can only be
 * added or overwritten one at a time through put. Equality, hash code and string form all come
 * straight from the wrapped map.
 */
package com.lge.polaris.lis.core.common.liamessage.base.payload.metadata;

import com.lge.polaris.lis.core.common.liamessage.base.exceptions.MetadataException;
import com.lge.polaris.lis.core.common.liamessage.base.validator.LiaPayloadMetadataChecker;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LiaPayloadMetadata implements Map<String, Object>, Serializable {

	private static final long serialVersionUID = 8434918510454728063L;
	
	private Map<String, Object> contentHeaders;

	public LiaPayloadMetadata() {
		this.contentHeaders = new HashMap<>();
	}

	public LiaPayloadMetadata(Map<String, Object> headers) {
		// Keeps the caller's map itself, not a copy, so later changes made through that reference
		// show up here and the reverse; the keys already in it are not checked.
		this.contentHeaders = headers;
	}

	@Override
	public int hashCode() {
		return this.contentHeaders.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || !(object instanceof LiaPayloadMetadata)) {
			return false;
		}
		LiaPayloadMetadata other = (LiaPayloadMetadata) object;
		return this.contentHeaders.equals(other.contentHeaders);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Object key, Class<T> type) {
		Object value = this.contentHeaders.get(key);
		if (value == null) {
			try {
				throw new MetadataException();
			} catch (MetadataException ex) {
				System.err.println(ex.getError());
			}
			return null;
		}

		if (!type.isAssignableFrom(value.getClass())) {
			throw new IllegalArgumentException("Incorrect type specified for command '" + key
					+ "'. " + "Expected [" + type + "] but actual type is [" + value.getClass()
					+ "]");
		}

		return (T) value;
	}

	@Override
	public String toString() {
		return this.contentHeaders.toString();
	}

	@Override
	public Object put(String key, Object value) {
		// A rejected key returns null, just as inserting a new key does, so callers cannot tell
		// the two apart from the return value.
		if (LiaPayloadMetadataChecker.isValidMetaKey(key)) {
			return contentHeaders.put(key, value);

		} else {
			try {
				throw new MetadataException();
			} catch (MetadataException ex) {
				System.err.println(ex.getError());
				return null;
			}
		}

	}

	@Override
	public boolean containsKey(Object key) {
		return contentHeaders.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return contentHeaders.containsValue(value);
	}

	@Override
	public java.util.Set<java.util.Map.Entry<String, Object>> entrySet() {
		return Collections.unmodifiableSet(contentHeaders.entrySet());
	}

	@Override
	public Object get(Object key) {
		// The key is cast to String first, so a non-String key throws ClassCastException before
		// any check.
		if (LiaPayloadMetadataChecker.isValidMetaKey((String) key)) {
			return contentHeaders.get(key);

		} else {
			try {
				throw new MetadataException();
			} catch (MetadataException ex) {
				System.err.println(ex.getError());
				return null;
			}
		}

	}

	@Override
	public boolean isEmpty() {
		return contentHeaders.isEmpty();
	}

	@Override
	public java.util.Set<String> keySet() {
		return Collections.unmodifiableSet(contentHeaders.keySet());
	}

	@Override
	public int size() {
		return contentHeaders.size();
	}

	@Override
	public java.util.Collection<Object> values() {
		return Collections.unmodifiableCollection(contentHeaders.values());
	}

	@Override
	public void putAll(java.util.Map<? extends String, ? extends Object> aMap) {
		throw new UnsupportedOperationException(
				"LiaPayloadMetadata does not support putAll() method");
	}

	@Override
	public Object remove(Object key) {
		throw new UnsupportedOperationException("LiaPayloadMetadata does not support remove() method");
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException("LiaPayloadMetadata does not support clear() method");
	}

}
