/*
 * Maps a message to a category name through a static, replaceable table that links the keys NLP
 * and Service to nlpCategory and serviceCategory. One lookup resolves a key string directly; the
 * other inspects which task-specific datum a payload holds and picks the key from that.
 */
package com.lge.polaris.lis.core.common.liamessage.base.validator;

import com.lge.polaris.lis.core.common.liamessage.base.payload.LiaGenericPayload;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.LiaPayloadContent;

import java.util.HashMap;

public class LiaMessageCategoryChecker {
	
	public static HashMap<String,String> getKeyMap() {
		return keyMap;
	}

	public static void setKeyMap(HashMap<String,String> keyMap) {
		LiaMessageCategoryChecker.keyMap = keyMap;
	}
	
	/**
	 * Static initializers run in textual order, so this map and the two keys exist before the
	 * static block below fills them; setKeyMap replaces the whole table, defaults included.
	 */
	private static HashMap<String,String> keyMap = new HashMap<String, String>();
	private static String NLP_KEY 		= "NLP";
	private static String SERVICE_KEY = "Service";
	
	static{
		keyMap.put(NLP_KEY, "nlpCategory");
		keyMap.put(SERVICE_KEY, "serviceCategory");
	}
	public static String getCategory(String key){
		String result=new String();
		
		if(LiaMessageCategoryChecker.getKeyMap()!=null){
			if(getKeyMap().containsKey(key)){
				result=getKeyMap().get(key);
			} else{
				result=null;
			}
		}else{
			result=null;
		}
		
		return result;
	}
	
	public static <T> String getCategory(T payload){
		String category = new String();
		
		if(LiaMessageCategoryChecker.getKeyMap()!=null){
			// The payload must be a LiaGenericPayload whose content is a LiaPayloadContent, or
			// these casts throw ClassCastException.
			LiaPayloadContent payloadcontent = (LiaPayloadContent) ((LiaGenericPayload)payload).getPayloadContent();
			// The category follows from which task specific datum the payload carries
			if(payloadcontent.getTaskSpecificDatum("NLPInputData") != null){
				category = getKeyMap().get(NLP_KEY);				
			}else if(payloadcontent.getTaskSpecificDatum("NLPServiceData") != null){				
				category = getKeyMap().get(SERVICE_KEY);
		    }else if(payloadcontent.getTaskSpecificDatum("NLPOutputData") != null){
		    	category = getKeyMap().get(NLP_KEY);
		    }else if(payloadcontent.getTaskSpecificDatum("LiaUnitServiceRequest") != null){
		    	category = getKeyMap().get(SERVICE_KEY);
		    }else if(payloadcontent.getTaskSpecificDatum("LiaSubscription") != null){
		    	category = getKeyMap().get(SERVICE_KEY);
		    }else{
		    	category= null;
		    }	
	    
		}		
		return category;
	}
}
