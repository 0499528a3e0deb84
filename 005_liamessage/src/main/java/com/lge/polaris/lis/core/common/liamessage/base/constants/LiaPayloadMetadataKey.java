/*
 * Names the payload metadata keys and collects them in META_KEY_LIST, which the static block fills
 * in declaration order.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants;

import java.util.ArrayList;

public class LiaPayloadMetadataKey {
    /**
     * Same string as LiaNameSpace.TASK_ID.
     */
    public static final String TASK_ID = "taskId";
    public static final String UNIT_TASK_ID = "unitTaskId";

    public static final String PAYLOAD_TYPE = "payloadType";
    
    public static final ArrayList<String> META_KEY_LIST = new ArrayList<String>();
    static
    {
    	META_KEY_LIST.add(TASK_ID);
    	META_KEY_LIST.add(UNIT_TASK_ID);
    	META_KEY_LIST.add(PAYLOAD_TYPE);
    };
    
    
}
