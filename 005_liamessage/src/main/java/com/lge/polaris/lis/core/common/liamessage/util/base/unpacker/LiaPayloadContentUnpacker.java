/*
 * Wraps a payload content and exposes its four sections, task-specific data, general data, results
 * and requirements, as maps. unpack reads each section from the content once and stores it. The
 * getters then return those stored maps, and the keyed variants pull one nested map out of a
 * section.
 */
package com.lge.polaris.lis.core.common.liamessage.util.base.unpacker;

import com.lge.polaris.lis.core.common.liamessage.base.payload.content.LiaPayloadContent;

import java.util.Map;

public class LiaPayloadContentUnpacker {
	private LiaPayloadContent payload;
	protected Map<String, Object> taskSpecificData;
	protected Map<String, Object> generalData;

	protected Map<String, Object> results;
	protected Map<String, Object> requirements;
	
	/**
	 * The content must not be null. An instance made with the public constructor instead has every
	 * field null, so its keyed getters throw NullPointerException.
	 */
	public static LiaPayloadContentUnpacker unpack(LiaPayloadContent content){
		LiaPayloadContentUnpacker unpacker = new LiaPayloadContentUnpacker();
		unpacker.payload = content;
		unpacker.taskSpecificData = content.getTaskSpecificData();
		unpacker.generalData = content.getGeneralData();		
		unpacker.results = content.getResults();
		unpacker.requirements = content.getRequirements();
		
		return unpacker;
	}
	
	public Map<String, Object> getTaskSpecificData() {
		return this.taskSpecificData;
	}
	
	/**
	 * The value under key must be a map or absent. An absent key gives null, and any other type
	 * fails with ClassCastException; the same holds for the other keyed getters.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getTaskSpecificDatum(String key) {
		return (Map<String, Object>)this.taskSpecificData.get(key);
	}
	
	public Map<String, Object> getGeneralData() {
		return this.generalData;
	}
	@SuppressWarnings("unchecked")
	public Map<String, Object> getGeneralDatum(String key) {
		return (Map<String, Object>)this.generalData.get(key);
	}
	
	public LiaPayloadContent getPayloadContent() {
		return this.payload;
	}
	
	public Map<String, Object> getResults() {
		return this.results;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, Object> getResultItem(String key) {
		return (Map<String, Object>)this.results.get(key);
	}
	
	public Map<String, Object> getRequirements() {
		return this.requirements;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, Object> getRequirementItem(String key) {
		return (Map<String, Object>)this.requirements.get(key);
	}
}
