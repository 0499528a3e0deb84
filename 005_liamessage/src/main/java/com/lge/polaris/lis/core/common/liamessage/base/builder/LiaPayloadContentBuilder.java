/*
 * Fills one LiaPayloadContent through its four maps (task-specific data, general data, results and
 * requirements) and returns it from build. withContent and withContents pick the map by a type
 * string, while the other with-methods each write to a fixed map. All methods act on the single
 * object created in the constructor.
 */
package com.lge.polaris.lis.core.common.liamessage.base.builder;

import com.lge.polaris.lis.core.common.liamessage.base.payload.content.LiaPayloadContent;

import java.util.Map;

public class LiaPayloadContentBuilder {

	private LiaPayloadContent payloadContent;
	
	private LiaPayloadContentBuilder(){
		this.payloadContent = new LiaPayloadContent();
	}
	
	public static LiaPayloadContentBuilder getInstance(){
		
		return new LiaPayloadContentBuilder();
		
	}
	
	public LiaPayloadContentBuilder withContent(String type, String keyName, Object keyValue){
		
		Map<String, Object> taskSpecificData = this.payloadContent.getTaskSpecificData(); 
		Map<String, Object> generalData= this.payloadContent.getGeneralData();
		Map<String, Object> results = this.payloadContent.getResults();
		Map<String, Object> requirements = this.payloadContent.getRequirements();
		
		// The accepted types are exactly "specificData", "generalData", "result" and
		// "requirement". Any other string is silently ignored, and a null type throws
		// NullPointerException from compareTo.
		if(type.compareTo("specificData") == 0){
			taskSpecificData.put(keyName, keyValue);
			
		}else if(type.compareTo("generalData") == 0){
			generalData.put(keyName, keyValue);
			
		}else if(type.compareTo("result") == 0){
			results.put(keyName, keyValue);
			
		}else if(type.compareTo("requirement") == 0){
			requirements.put(keyName, keyValue);
			
		}
		
		return this;
	}
	
	/**
	 * Same routing as withContent, but copies a whole map: incoming entries overwrite equal keys,
	 * and a null map throws once a type matches.
	 */
	public LiaPayloadContentBuilder withContents(String type, Map<String, Object> keyValues){
		
		Map<String, Object> taskSpecificData = this.payloadContent.getTaskSpecificData(); 
		Map<String, Object> generalData= this.payloadContent.getGeneralData();
		Map<String, Object> results = this.payloadContent.getResults();
		Map<String, Object> requirements = this.payloadContent.getRequirements();
		
		if(type.compareTo("specificData") == 0){
			taskSpecificData.putAll(keyValues);
			
		}else if(type.compareTo("generalData") == 0){
			generalData.putAll(keyValues);
			
		}else if(type.compareTo("result") == 0){
			results.putAll(keyValues);
			
		}else if(type.compareTo("requirement") == 0){
			requirements.putAll(keyValues);
			
		}
		return this;
	}
	
	/**
	 * Same effect as withContent("specificData", keyName, value).
	 */
	public LiaPayloadContentBuilder withTaskSpecificDatum(String keyName, Object value){
		
		Map<String, Object> taskSpecificData = this.payloadContent.getTaskSpecificData();
		
		taskSpecificData.put(keyName, value);
		
		return this;
	}
	
	public LiaPayloadContentBuilder withResultItem(String keyName, Object value){
		
		Map<String, Object> results = this.payloadContent.getResults();
		
		results.put(keyName, value);
		
		return this;
	}

	
	public LiaPayloadContentBuilder withRequirementItem(String keyName, Object value){
		
		Map<String, Object> requirements = this.payloadContent.getRequirements();
		
		requirements.put(keyName, value);
		
		return this;
	}	

	/**
	 * No copy is made: each call returns the instance created in the constructor.
	 */
	public LiaPayloadContent build(){
		
		return payloadContent;
	}
}
