/*
 * Payload whose message type both constructors set to "document". Contents and a copied header
 * map, or an empty one when headers is null, are kept by LiaGenericPayload.
 */
package com.lge.polaris.lis.core.common.liamessage.base.payload;

import java.util.Map;

/**
 * Lia 다큐먼트 메시지
 *
 * 설명 : 메시지 타입이 "document" 인 페이로드
 */
public class LiaDocument<T> extends LiaGenericPayload<T> {

    private static final long serialVersionUID = -8423871255614157725L;

    public LiaDocument(T contents, Map<String, Object> headers) {
        super(contents, headers);
        super.setMsgType("document");
    }

    public LiaDocument(T contents) {
        super(contents);
        super.setMsgType("document");
    }
}
