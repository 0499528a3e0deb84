package com.lge.polaris.lis.core.common.liamessage.base.payload;

import com.lge.polaris.lis.core.common.liamessage.LiaPayload;
import com.lge.polaris.lis.core.common.liamessage.base.payload.metadata.LiaPayloadMetadata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lia 메세지의 제네릭 페이로드를 표현한 클래스
 *
 */
public class LiaGenericPayload<T> implements LiaPayload<T>, Serializable {

    /**
     * Serialization also needs the runtime contents object to be Serializable.
     */
    private static final long serialVersionUID = -8152491336124679661L;

    /* Payload (헤더 및 페이로드 내용) */
    private final LiaPayloadMetadata contentHeaders;

    /* Payload Content (페이로드에 적재된 정보) */
    private T contents;

    /**
     * Kept outside the header map. It stays null on a plain LiaGenericPayload until setMsgType is
     * called; the subclasses set it in their constructors.
     */
    private String payloadType;

    /**
     * LiaPayload 클래스의 생성자
     *
     * @param contents
     */
    public LiaGenericPayload(T contents) {
        this(contents, null);
    }

    /**
     * LiaPayload 클래스의 생성자
     *
     * @param contents
     * @param headers
     */
    public LiaGenericPayload(T contents, Map<String, Object> headers) {

        // Headers are always copied into a new HashMap, so a null map becomes empty and later
        // changes to the caller's map do not reach this payload. The copy is shallow, so the
        // values themselves are shared.
        if (headers == null)
            headers = new HashMap<>();
        else
            headers = new HashMap<>(headers);

        this.contentHeaders = new LiaPayloadMetadata(headers);
        this.contents = contents;
    }

    /**
     * payload가 포함하고 있는 Header를 반환
     */
    @Override
    public LiaPayloadMetadata getPayloadMetadata() {
        return contentHeaders;
    }

    /**
     * payload 에 적재된 정보를 반환
     */
    @Override
    public T getPayloadContent() {
        return contents;
    }

    /**
     * 페이로드의 내용 변경 (ex: 서비스 수행 정보 변경, )
     *
     * @param contents 갱신할 내용
     */
    public void setPayload(T contents) {
        this.contents = contents;
    }

    /**
     * 페이로드의 헤더 항목값을 갱신
     *
     * @param header 헤더의 키
     * @param value  헤더의 값
     */
    public Object putHeaders(String header, Object value) {
        // Changes this payload's headers only; the map passed to the constructor is not affected.
        return this.contentHeaders.put(header, value);
    }

    /**
     * 메시지 타입 반환
     *
     * @return 메시지 타입 문자열
     */
    public String getMsgType() {
        return payloadType;
    }

    /**
     * 메시지 타입 설정
     *
     * @param msgType - 메시지 타입 문자열
     */
    public void setMsgType(String msgType) {
        this.payloadType = msgType;
    }
}
