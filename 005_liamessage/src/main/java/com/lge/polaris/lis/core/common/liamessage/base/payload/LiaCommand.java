package com.lge.polaris.lis.core.common.liamessage.base.payload;

import java.util.Map;

/**
 * Lia 커맨드 메시지
 *
 * 설명 : classes representing a Lia Command message that holds the services to
 * be invoked on a communication object
 *
 * @ 커맨드 페이로드는 시간을 가지지 않는다. 서비스 실행 명령으로 2 가지의 타입이 존재한다. 1) ON-DEMAND : 사용자가 요청할
 * 때 서비스를 실행시킨다. 2) PUSH : 사용자의 Interest 에 매칭되면 자동으로 실행시킨다.
 *
 */
public final class LiaCommand<T> extends LiaGenericPayload<T> {

    private static final long serialVersionUID = -4029890900133842206L;

    public LiaCommand(T contents, Map<String, Object> headers) {
        super(contents, headers);
        // Both constructors fix the message type to "command" after the superclass copies the
        // headers; a later setMsgType call can still change it.
        super.setMsgType("command");
    }

    public LiaCommand(T contents) {
        super(contents);
        super.setMsgType("command");
    }

    // Command 메시지가 가지고 있어야하는 메타데이터
    public String getCommandID() {
        // Each getter reads the header copy made at construction, including any later putHeaders
        // updates, and asks for the value typed as String.
        return super.getPayloadMetadata().get("commandId", String.class);
    }

    public String getTaskID() {
        return this.getPayloadMetadata().get("taskId", String.class);
    }

    public String getServiceCompositionID() {
        return this.getPayloadMetadata().get("serviceCompositionId", String.class);
    }

    public String getFlowStatus() {
        return this.getPayloadMetadata().get("flowStatus", String.class);
    }

    public String getTotoalServiceVectorPosition() {
        return this.getPayloadMetadata().get("totalSvcVectorPosition", String.class);
    }

    public String getCurrentServiceVectorPosition() {
        return this.getPayloadMetadata().get("currentSvcVectorposition", String.class);
    }

    public String getPayloadContentType() {
        return this.getPayloadMetadata().get("payloadType", String.class);
    }
}
