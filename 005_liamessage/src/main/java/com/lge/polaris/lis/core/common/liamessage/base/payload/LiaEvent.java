/*
 * Payload whose message type both constructors set to "event". Apart from that tag it behaves like
 * LiaGenericPayload, which copies the given header map.
 */
package com.lge.polaris.lis.core.common.liamessage.base.payload;

import java.util.Map;

/**
 * Lia 이벤트 메시지
 *
 * 설명 : 메시지 타입이 "event" 인 페이로드
 */
public class LiaEvent<T> extends LiaGenericPayload<T> {

    private static final long serialVersionUID = 5783361978232395450L;

    public LiaEvent(T contents, Map<String, Object> headers) {
        super(contents, headers);
        super.setMsgType("event");
    }

    public LiaEvent(T contents) {
        super(contents);
        super.setMsgType("event");
    }
}
