/*
 * Read-only view of a message: its header set plus a typed payload.
 */
package com.lge.polaris.lis.core.common.liamessage;

import com.lge.polaris.lis.core.common.liamessage.base.headers.LiaMessageHeaders;

public interface LiaMessage<T>{    
	
	public LiaMessageHeaders getHeaders();
	public T getPayload();
	
}
