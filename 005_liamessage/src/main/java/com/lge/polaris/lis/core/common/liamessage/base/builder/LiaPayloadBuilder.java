/*
 * Collects payload content and metadata, and build then picks the concrete LiaPayload class from
 * the metadata's payload type. Metadata enters only through setMetadata, either directly or via
 * copyMetadata and the two-argument getInstance, which seeds it from an existing payload.
 * LiaGenericMessage uses this builder to rebuild its payload on every read.
 */
package com.lge.polaris.lis.core.common.liamessage.base.builder;

import com.lge.polaris.lis.core.common.liamessage.LiaPayload;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaCommand;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaDocument;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaEvent;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaGenericPayload;
import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaRecurrence;
import com.lge.polaris.lis.core.common.liamessage.base.validator.LiaPayloadMetadataChecker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LiaPayloadBuilder<T> {

	private T contents;
	private Map<String, Object> metadata = new HashMap<String, Object>();
	private LiaPayload<T> liaPayload;
	private boolean modified;

	/**
	 * When an original payload is given, its metadata is copied first and modified is then reset,
	 * so isModified reports only changes made after construction.
	 */
	private LiaPayloadBuilder(T content, LiaPayload<T> originalLiaPayload) {
		super();
		this.contents = content;
		this.liaPayload = originalLiaPayload;
		if (originalLiaPayload != null) {
			this.copyMetadata(originalLiaPayload.getPayloadMetadata());
			this.setModified(false);
		}
	}

	public static <T> LiaPayloadBuilder<T> getInstance(T payloadContent) {
		return new LiaPayloadBuilder<T>(payloadContent, null);
	}

	public static <T> LiaPayloadBuilder<T> getInstance(T payloadContent, LiaPayload<T> originalPayload) {
		return new LiaPayloadBuilder<T>(payloadContent, originalPayload);
	}

	/**
	 * Routes each entry through setMetadata, so keys the checker rejects are dropped and null
	 * values remove existing keys. A null map throws NullPointerException.
	 */
	public LiaPayloadBuilder<T> copyMetadata(Map<String, ?> metadataToCopy) {
		Set<String> keys = metadataToCopy.keySet();

		for (String key : keys) {
			setMetadata(key, metadataToCopy.get(key));
		}
		return this;
	}

	public LiaPayloadBuilder<T> setMetadata(String metaKey, Object metaValue) {
		// An invalid key is reported on standard error and ignored, and the builder is still
		// returned for chaining.
		if (LiaPayloadMetadataChecker.isValidMetaKey(metaKey)) {
			if (metaValue == null) {
				Object removedValue = this.metadata.remove(metaKey);
				if (removedValue != null) {
					this.setModified(true);
				}
			} else {
				Object replacedValue = this.metadata.put(metaKey, metaValue);
				// modified turns true on a new key or a different value; putting an equal value
				// leaves it as it was.
				if (!metaValue.equals(replacedValue)) {
					this.setModified(true);
				}
			}
		} else {
			System.err.println(metaKey + " is an invalid key for metadata.");
			System.err.println("incorrect metadata information");
		}
		return this;
	}

	public LiaPayload<T> build() {

		String payloadType = null;

		LiaPayload<T> payload = null;

		// "payloadType" wins over "payload_type" when both are present, and a value that is not a
		// String fails this cast.
		if (this.metadata.containsKey("payloadType")) {
			payloadType = (String) this.metadata.get("payloadType");
		} else if (this.metadata.containsKey("payload_type")) {
			payloadType = (String) this.metadata.get("payload_type");
		}
		
		// Matching is exact and case-sensitive: a payload_type of "event" gives a LiaEvent, while
		// "Event", any unknown name or no type at all falls back to LiaGenericPayload.
		if (payloadType != null) {

			if (payloadType.equals("command")) {
				payload = new LiaCommand<T>(this.contents, this.metadata);
			} else if (payloadType.equals("event")) {
				payload = new LiaEvent<T>(this.contents, this.metadata);
			} else if (payloadType.equals("document")) {
				payload = new LiaDocument<T>(this.contents, this.metadata);
			} else if (payloadType.equals("recurrence")) {
				payload = new LiaRecurrence<T>(this.contents, this.metadata);
			} else {
				payload = new LiaGenericPayload<T>(this.contents, this.metadata);
			}
		} else {
			payload = new LiaGenericPayload<T>(this.contents, this.metadata);
		}
		
		return payload;
	}

	public boolean isModified() {
		return modified;
	}

	private void setModified(boolean modified) {
		this.modified = modified;
	}
}
