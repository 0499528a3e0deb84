package com.lge.polaris.lis.core.common.liamessage.base.payload.content;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds four independent maps: task data, stakeholder data, results and requirements. The same key
 * may appear in each without conflict.
 */
public class LiaPayloadContent {

    // Task 관련 정보
    private Map<String, Object> taskSpecificData;

    // Stakeholder 의 요구
    private Map<String, Object> generalData;

    // 결과
    private Map<String, Object> results;

    // 요구사항
    private Map<String, Object> requirements;

    /**
     * Default Constructor
     */
    public LiaPayloadContent() {
        // Starts with empty maps so the add and get methods work at once.
        this.taskSpecificData = new HashMap<String, Object>();
        this.generalData = new HashMap<String, Object>();
        this.results = new HashMap<String, Object>();
        this.requirements = new HashMap<String, Object>();
    }

    /**
     * Constructor
     *
     * @param taskSpecificData - A HashMap storing task specific data
     * @param generalData      - A HashMap storing general data shared by stakeholders
     * @param results          - A HashMap storing service execution results payload content
     * @param requirements     - A HashMap storing service requirements payload content
     */
    public LiaPayloadContent(Map<String, Object> taskSpecificData, Map<String, Object> generalData,
                             Map<String, Object> results, Map<String, Object> requirements) {
        // The maps are stored by reference, not copied, so the caller and this object share them.
        // A null map is accepted here, but a later add or get on that section throws
        // NullPointerException.
        this.taskSpecificData = taskSpecificData;
        this.generalData = generalData;
        this.results = results;
        this.requirements = requirements;
    }

    /**
     * 해당 객체에 테스크 특징 정보를 추가한다.
     *
     * @param key   - 테스크의 특징을 기술하기 위한 키 값
     * @param value - 테스크의 특징을 기술하기 위한 데이터 값
     * @return 같은 키에 저장되어 있던 이전 값 (없으면 null)
     */
    public Object addTaskSpecificDatum(String key, Object value) {
        // An existing key is overwritten. For example, adding "a"=1 and then "a"=2 keeps 2 and
        // returns 1.
        return this.taskSpecificData.put(key, value);
    }

    /**
     * 해당 객체에 서비스 수행의 주체자(stakeholder!!)의 요구 조건 및 제약사항을 추가한다.
     *
     * @param key   - 요구 조건을 기술하기 위한 키 값
     * @param value - 요구 조건을 기술하기 위한 데이터 값
     * @return 같은 키에 저장되어 있던 이전 값 (없으면 null)
     */
    public Object addGeneralDatum(String key, Object value) {
        return this.generalData.put(key, value);
    }

    /**
     * 서비스 실행 결과를 추가해주는 메소드
     *
     * @param key   - 실행 결과 데이터를 구분하기 위한 키 값
     * @param value - 실행 결과 데이터
     * @return 같은 키에 저장되어 있던 이전 값 (없으면 null)
     */
    public Object addResultDatum(String key, Object value) {
        return this.results.put(key, value);
    }

    /**
     * 서비스 수행의 사전 조건 또는 수행 조건을 추가해주는 메소드
     *
     * @param key   - 사전 조건 데이터를 구분하기 위한 키 값
     * @param value - 사전 조건 데이터
     * @return 같은 키에 저장되어 있던 이전 값 (없으면 null)
     */
    public Object addRequirementDatum(String key, Object value) {
        return this.requirements.put(key, value);
    }

    // ==============================================================================================================
    // Setter Methods
    // ==============================================================================================================
    public void setTaskSpecificData(Map<String, Object> taskSpecificData) {
        // Each setter replaces the whole section and shares the given map. Entries added earlier
        // to the old map are no longer visible through this object.
        this.taskSpecificData = taskSpecificData;
    }

    public void setGeneralData(Map<String, Object> generalData) {
        this.generalData = generalData;
    }

    public void setResults(Map<String, Object> results) {
        this.results = results;
    }

    public void setRequirments(Map<String, Object> requirements) {
        this.requirements = requirements;
    }

    // ==============================================================================================================
    // Getter Methods
    // ==============================================================================================================

    public Object getTaskSpecificDatum(String key) {
        // With a HashMap, null means either that the key is absent or that it is stored with a
        // null value.
        return this.taskSpecificData.get(key);
    }

    public Object getGeneralDatum(String key) {
        return this.generalData.get(key);
    }

    public Object getResultDatum(String key) {
        return this.results.get(key);
    }

    public Object getRequirementDatum(String key) {
        return this.requirements.get(key);
    }

    /**
     * The getters return the live maps, not copies, so changes made by the caller show up in this
     * object.
     */
    public Map<String, Object> getTaskSpecificData() {
        return this.taskSpecificData;
    }

    public Map<String, Object> getGeneralData() {
        return this.generalData;
    }

    public Map<String, Object> getResults() {
        return this.results;
    }

    public Map<String, Object> getRequirements() {
        return this.requirements;
    }

}
