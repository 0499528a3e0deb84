package com.lge.polaris.lis.core.common.liamessage.base.constants;

/**
 *  <p> Content key for each content type
 * 
 *  <ul><li>task specific content keys</li>
 *  		<li>task general content keys</li>
 *      </ul>
 *   
 */


public class LiaPayloadContentKey {

    /**
     * <p>Task Specific Contents
     */
    public static final String TASK_SPECIFIC_UNIT_SERVICE_REQUEST = "LiaUnitServiceRequest";
    /**
     * Specific keys carry the Lia prefix and general keys do not. Matching is case-sensitive.
     */
    public static final String TASK_SPECIFIC_COMPLEX_SERVICE_REQUEST = "LiaComplexServiceRequest";
    public static final String TASK_SPECIFIC_SUBSCRIPTION = "LiaSubscription";

    /**
     * <p>Task General Contents
     */    
    public static final String GENERAL_USER = "User";
    /**
     * The general content key for a subscriber, next to User.
     */
    public static final String GENERAL_SUBSCRIBER = "Subscriber";
}
