/*
 * Payload that both constructors tag with the message type "recurrence". Otherwise it behaves like
 * LiaGenericPayload, which copies the header map or starts empty when it is null.
 */
package com.lge.polaris.lis.core.common.liamessage.base.payload;

import java.util.Map;

/**
 * Lia 리커런스 메시지
 *
 * 스케줄러 시 전용 페이로드를 위한 템플릿
 */
public class LiaRecurrence<T> extends LiaGenericPayload<T> {
    private static final long serialVersionUID = -4650668475038169982L;

    public LiaRecurrence(T contents, Map<String, Object> headers) {
        super(contents, headers);
        super.setMsgType("recurrence");
    }

    public LiaRecurrence(T contents) {
        super(contents);
        super.setMsgType("recurrence");
    }
}
