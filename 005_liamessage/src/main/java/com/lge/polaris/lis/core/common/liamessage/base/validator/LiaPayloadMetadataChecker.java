/*
 * Decides whether a payload metadata key is allowed, accepting it if
 * LiaPayloadMetadataKey.META_KEY_LIST holds it or the static key table does; LiaPayloadMetadata
 * relies on this for put and get.
 */
package com.lge.polaris.lis.core.common.liamessage.base.validator;

import com.lge.polaris.lis.core.common.liamessage.base.constants.LiaPayloadMetadataKey;

import java.util.HashMap;

public class LiaPayloadMetadataChecker {

	public static HashMap<String,String> getKeyMap() {
		return keyMap;
	}

	public static void setKeyMap(HashMap<String,String> keyMap) {
		LiaPayloadMetadataChecker.keyMap = keyMap;
	}
	
	/**
	 * Only the keys are consulted, so the mirrored values carry no meaning; matching is exact and
	 * case-sensitive, so taskId and task_id count as distinct entries.
	 */
	private static HashMap<String,String> keyMap=new HashMap<String, String>();
	
	static{
		keyMap.put("outputType", "outputType");
		keyMap.put("clientType", "clientType");
		keyMap.put("commandId", "commandId");
		keyMap.put("taskId", "taskId");
		keyMap.put("serviceCompositionId", "serviceCompositionId");
		keyMap.put("flowStatus", "flowStatus");
		keyMap.put("totalSvcVectorPosition", "totalSvcVectorPosition");
		keyMap.put("currentSvcVectorposition", "currentSvcVectorposition");
		keyMap.put("payloadType", "payloadType");
		keyMap.put("payload_type", "payload_type");
		keyMap.put("task_id", "task_id");
	}
	
	
	private static boolean isAvailable(String key){
		// Guards against setKeyMap having installed null, which leaves META_KEY_LIST as the only
		// source of valid keys.
		if(LiaPayloadMetadataChecker.getKeyMap()!=null){
			return getKeyMap().containsKey(key);
		}
		return false;
	}

	public static boolean isValidMetaKey(String key) {
		boolean result = false;
		if (LiaPayloadMetadataKey.META_KEY_LIST.contains(key) || isAvailable(key)) {
			result = true;
		}
		return result;
	}

}
