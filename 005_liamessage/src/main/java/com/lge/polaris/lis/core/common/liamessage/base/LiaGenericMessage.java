/*
 * Serializable message holding a header set and a payload, as produced by LiaMessageBuilder.build.
 * Both getters return newly built objects rather than the stored fields themselves.
 */
package com.lge.polaris.lis.core.common.liamessage.base;

import com.lge.polaris.lis.core.common.liamessage.LiaMessage;
import com.lge.polaris.lis.core.common.liamessage.LiaPayload;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.headers.LiaMessageHeaders;

import java.io.Serializable;
import java.util.Map;

public class LiaGenericMessage<T> implements LiaMessage<T>, Serializable{
	

	private static final long serialVersionUID = 5727965432499165247L;
	private LiaMessageHeaders headers;
	private T payload;
	
	public LiaGenericMessage(Map<String, Object> headers, T payload) {
		this.headers = new LiaMessageHeaders(headers);
		this.payload = payload;
	}

	@Override
	public LiaMessageHeaders getHeaders() {
		return new LiaMessageHeaders(headers);
	}

	@Override	
	public T getPayload() {
		// The stored payload must be a LiaPayload, or this cast fails with ClassCastException. It
		// is rebuilt from its content and metadata, so the returned class follows the metadata's
		// payload type; for example, "command" gives a LiaCommand.
		LiaPayload<?> payload = LiaPayloadBuilder.getInstance((((LiaPayload<?>) this.payload).getPayloadContent()))
								.copyMetadata(((LiaPayload<?>) this.payload).getPayloadMetadata())
								.build();
		return (T) payload;
	}
	

}
