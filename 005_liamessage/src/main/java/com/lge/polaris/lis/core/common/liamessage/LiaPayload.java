/*
 * Payload contract pairing the carried content with its metadata, which the builders read back.
 */
package com.lge.polaris.lis.core.common.liamessage;

import com.lge.polaris.lis.core.common.liamessage.base.payload.metadata.LiaPayloadMetadata;

public interface LiaPayload<T> {

	public T getPayloadContent();
	public LiaPayloadMetadata getPayloadMetadata();
	
}
