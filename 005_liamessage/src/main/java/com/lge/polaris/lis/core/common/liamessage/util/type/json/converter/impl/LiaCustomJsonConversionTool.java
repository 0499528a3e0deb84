/*
 * Converts LiaMessage objects to JSON text and back. Writing builds the text by hand in a
 * StringBuffer. It nests a LiaMessage object holding the header section and a LiaPayload object
 * with its metadata and content sections, each section rendered by
 * BaseJsonConverter.fromMapToJson. Reading parses the text with org.json and walks the same key
 * names down to each section. It turns each section into headers, metadata or a map, then
 * reassembles the message through the content, payload and message builders.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.impl;

import com.lge.polaris.lis.core.common.liamessage.LiaMessage;
import com.lge.polaris.lis.core.common.liamessage.LiaPayload;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaMessageBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.builder.LiaPayloadContentBuilder;
import com.lge.polaris.lis.core.common.liamessage.base.headers.LiaMessageHeaders;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.LiaPayloadContent;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.LiaUnitServiceRequest;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.ondemand.ServiceInput;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.Intention;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.LiaSubscription;
import com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push.SubscriptionInfo;
import com.lge.polaris.lis.core.common.liamessage.base.payload.metadata.LiaPayloadMetadata;
import com.lge.polaris.lis.core.common.liamessage.base.users.Subscriber;
import com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.LiaJsonConversionTool;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiaCustomJsonConversionTool implements LiaJsonConversionTool {

  /**
   * Key names shared by both directions, so text written by convertToJson is looked up again by
   * converToObject under the same keys.
   */
  private static final String LIA_MESSAGE = "LiaMessage";
  private static final String LIA_MESSAGE_HEADER = "LiaMessageHeaders";
  private static final String LIA_PAYLOAD = "LiaPayload";
  private static final String LIA_PAYLOAD_META_DATA = "LiaPayloadMetadata";
  private static final String LIA_PAYLOAD_CONTENT = "LiaPayloadContent";
  private static final String LIA_TASK_SPECIFIC_DATA = "TaskSpecificData";
  private static final String LIA_GENERAL_DATA = "GeneralData";
  private static final String LIA_RESULTS = "Results";
  private static final String LIA_REQUIREMENTS = "Requirements";

  /**
   * Returns null for any source that is not a LiaMessage, including null. For a message the result
   * has the shape {"LiaMessage":{<headers>,<payload>}}, with the comma between the two fragments
   * written here, so both helpers have to return a bare key/value fragment with no surrounding
   * braces.
   */
  @Override
  public String convertToJson(Object source) {
    StringBuffer tempBuffer = new StringBuffer();
    String result = null;
    if (source instanceof LiaMessage) {
      LiaMessage<?> liaMessage = (LiaMessage<?>)source;
      tempBuffer.append('{');

      tempBuffer.append('"');
      tempBuffer.append(LIA_MESSAGE);
      tempBuffer.append('"');
      tempBuffer.append(':');
      tempBuffer.append('{');

      // 1. header
      String headerString = fromHeadersToJsonString(liaMessage.getHeaders());
      tempBuffer.append(headerString);
      tempBuffer.append(',');

      // 2. payload
      String payloadString = fromPayloadToJsonString(liaMessage.getPayload());
      tempBuffer.append(payloadString);

      tempBuffer.append('}');
      tempBuffer.append('}');

      result = tempBuffer.toString();
    } else {
      result = null;
    }

    return result;
  }

  /**
   * Renders the headers under the LiaMessageHeaders key; copying through a second buffer leaves
   * the helper's string unchanged.
   */
  private String fromHeadersToJsonString(LiaMessageHeaders header) {
    StringBuffer tempBuffer = new StringBuffer();
    String headerString = BaseJsonConverter.fromMapToJson(LIA_MESSAGE_HEADER, header);
    tempBuffer.append(headerString);
    return tempBuffer.toString();
  }

  /**
   * Casts to LiaPayload, so a payload of any other type throws ClassCastException. Writes
   * "LiaPayload":{<metadata>,<content>}; metadata is always written, so the comma before the
   * content is unconditional.
   */
  private String fromPayloadToJsonString(Object message) {
	  LiaPayload<?> payload = (LiaPayload<?>)message;

  // 2. payload
  StringBuffer tempBuffer = new StringBuffer();

  tempBuffer.append('"');
  tempBuffer.append(LIA_PAYLOAD);
  tempBuffer.append('"');
  tempBuffer.append(':');
  tempBuffer.append('{');

  // 2-1. Metadata
  String payloadMetadataString = fromPayloadMetadataToJsonString(payload);
  tempBuffer.append(payloadMetadataString);
  tempBuffer.append(',');
  // 2-2. Content
  String payloadContentString = fromPayloadContentToJsonString(payload);
  tempBuffer.append(payloadContentString);
  tempBuffer.append('}');
  return tempBuffer.toString();
}

  /**
   * Renders the metadata under the LiaPayloadMetadata key with the same map-to-JSON helper the
   * headers use.
   */
  private String fromPayloadMetadataToJsonString(LiaPayload<?> message) {
    String result = BaseJsonConverter.fromMapToJson(LIA_PAYLOAD_META_DATA,
        message.getPayloadMetadata());
    return result;
  }

  /**
   * Writes up to four content sections in the order TaskSpecificData, GeneralData, Results,
   * Requirements, skipping each empty one. With only GeneralData and Requirements filled the
   * result is "LiaPayloadContent":{<general>,<requirements>}, and with all four empty it is
   * "LiaPayloadContent":{}.
   */
  private String fromPayloadContentToJsonString(LiaPayload<?> message) {

    StringBuffer tempBuffer = new StringBuffer();

    tempBuffer.append('"');
    tempBuffer.append(LIA_PAYLOAD_CONTENT);
    tempBuffer.append('"');
    tempBuffer.append(':');
    tempBuffer.append('{');

    // 2-2*. Content
    LiaPayloadContent content = (LiaPayloadContent)message.getPayloadContent();

    // 2-2-1. LIA_TASK_SPECIFIC_DATA
    if (!(content.getTaskSpecificData().isEmpty())) {
      String taskSpecificString = BaseJsonConverter
          .fromMapToJson(LIA_TASK_SPECIFIC_DATA,
              content.getTaskSpecificData());
      tempBuffer.append(taskSpecificString);
    }

    // 2-2-2. LIA_GENERAL_DATA
    if (!(content.getGeneralData().isEmpty())) {
      // separator only when a previous entry was written
      if (tempBuffer.charAt(tempBuffer.length() - 1) != '{') {
        tempBuffer.append(',');
      }
      String generalString = BaseJsonConverter.fromMapToJson(
          LIA_GENERAL_DATA, content.getGeneralData());
      tempBuffer.append(generalString);
    }

    // 2-2-3. LIA_RESULTS
    if (!(content.getResults().isEmpty())) {
      if (tempBuffer.charAt(tempBuffer.length() - 1) != '{') {
        tempBuffer.append(',');
      }
      String resultString = BaseJsonConverter.fromMapToJson(LIA_RESULTS,
          content.getResults());
      tempBuffer.append(resultString);
    }

    // 2-2-4. LIA_REQUIREMENTS
    if (!(content.getRequirements().isEmpty())) {
      if (tempBuffer.charAt(tempBuffer.length() - 1) != '{') {
        tempBuffer.append(',');
      }
      String requirementString = BaseJsonConverter.fromMapToJson(
          LIA_REQUIREMENTS, content.getRequirements());
      tempBuffer.append(requirementString);
    }

    tempBuffer.append('}');
    return tempBuffer.toString();
  }

  /**
   * A missing LiaMessage, LiaPayload or LiaPayloadContent object, a missing header or metadata
   * key, or unparsable text raises JSONException, which is printed and leaves the result null.
   * Content sections may be absent; each then yields an empty map. Reading order of the sections
   * does not matter because each is found by key.
   */
  @Override
  public Object converToObject(String source) {
    LiaMessageHeaders headers = null;
    LiaPayloadMetadata metadata = null;
    Map<String, Object> taskSpecificData = null;
    Map<String, Object> generalData = null;
    Map<String, Object> requirements = null;
    Map<String, Object> results = null;
    JSONObject obj = null;
    LiaMessage<LiaPayload<LiaPayloadContent>> liaMessage = null;
    try {
      obj = new JSONObject(source);
      // 1. LiaMessage
      JSONObject messageCompound = obj.getJSONObject(LIA_MESSAGE);
      headers = fromJsonToHeaders(messageCompound);
      // 2. LiaPayload
      JSONObject messageGroup = messageCompound.getJSONObject(LIA_PAYLOAD);
      // 2-1. LiaPayloadMetadata
      metadata = fromJsonToMetadata(messageGroup);
      // 2-2 LiaPayloadContent
      JSONObject messagePayloadContent = messageGroup
          .getJSONObject(LIA_PAYLOAD_CONTENT);
      // 2-2-1 LIA_TASK_SPECIFIC_DATA
      taskSpecificData = fromJsonToTaskSpecificData(messagePayloadContent);
      // 2-2-2 LIA_GENERAL_DATA
      generalData = fromJsonToGeneralData(messagePayloadContent);
      // 2-2-3 LIA_REQUIREMENTS
      requirements = fromJsonToRequirements(messagePayloadContent);
      // 2-2-4. LIA_RESULTS
      results = fromJsonToResults(messagePayloadContent);

      // The builder keys (specificData, generalData, requirement, result) differ from the JSON
      // section names. Each map passed here is non-null because the four readers return a map on
      // every path.
      LiaPayloadContent payloadContent = LiaPayloadContentBuilder
          .getInstance().withContents("specificData",
              taskSpecificData)
          .withContents("generalData", generalData)
          .withContents("requirement", requirements)
          .withContents("result", results).build();

      LiaPayload<LiaPayloadContent> payload = LiaPayloadBuilder
          .getInstance(payloadContent).copyMetadata(metadata).build();

      liaMessage = LiaMessageBuilder.getInstance(payload).copyHeaders(headers)
          .build();

    } catch (JSONException e) {
      // The stack trace is the only report of the failure; the caller sees just the null return.
      e.printStackTrace();
    }
    return liaMessage;
  }

  /**
   * Returns headers only when the section is a JSON object. A string, array, JSON null or scalar
   * value prints a message and returns null, which is then passed on to copyHeaders.
   */
  private LiaMessageHeaders fromJsonToHeaders(JSONObject originalMessage) {
    LiaMessageHeaders headers = null;
    if (originalMessage.get(LIA_MESSAGE_HEADER) instanceof String) {
      System.out.println("Exceptional Case: Header Info is not enough.");
    } else if (originalMessage.get(LIA_MESSAGE_HEADER) instanceof JSONArray) {
      System.out
          .println("Exceptional Case: Header Info is not correctly maintained.");
    } else if (originalMessage.get(LIA_MESSAGE_HEADER) instanceof JSONObject) {
      JSONObject headerInfo = originalMessage
          .getJSONObject(LIA_MESSAGE_HEADER);
      headers = new LiaMessageHeaders(null);
      // Each value is copied as org.json holds it, so a nested object stays a JSONObject rather
      // than becoming a map.
      for (Object key : headerInfo.keySet()) {
        headers.put((String)key, headerInfo.get((String)key));
      }
      return headers;
    } else
      System.out.println("Exceptional Case: Invalid Type of Header Info");
    return headers;
  }

  /**
   * Follows the same rules as fromJsonToHeaders, applied to the LiaPayloadMetadata section of the
   * payload.
   */
  private LiaPayloadMetadata fromJsonToMetadata(JSONObject payloadMessage) {
    LiaPayloadMetadata metadata = null;
    if (payloadMessage.get(LIA_PAYLOAD_META_DATA) instanceof String) {
      System.out.println("Exceptional Case: meta Info is not enough.");
    } else if (payloadMessage.get(LIA_PAYLOAD_META_DATA) instanceof JSONArray) {
      System.out
          .println("Exceptional Case: meta Info is not correctly maintained.");
    } else if (payloadMessage.get(LIA_PAYLOAD_META_DATA) instanceof JSONObject) {
      JSONObject headerInfo = payloadMessage
          .getJSONObject(LIA_PAYLOAD_META_DATA);
      metadata = new LiaPayloadMetadata();
      for (Object key : headerInfo.keySet()) {
        metadata.put((String)key, headerInfo.get((String)key));
      }
      return metadata;
    } else
      System.out.println("Exceptional Case: Invalid Type of Meta Info");
    return metadata;
  }

  /**
   * Recognises three keys inside a TaskSpecificData object and converts two of them into typed
   * objects stored under the same key. LiaComplexServiceRequest is only printed and left out of
   * the map, and any other key is ignored. An absent, string, array or JSON-null section gives an
   * empty map; a number or boolean is printed and also gives an empty map.
   */
  private Map<String, Object> fromJsonToTaskSpecificData(
      JSONObject payloadContent) {
    Map<String, Object> taskSpecificDataMap = new HashMap<String, Object>();
    if (payloadContent.opt(LIA_TASK_SPECIFIC_DATA) != null) {
      Object payloadContentObject = payloadContent
          .get(LIA_TASK_SPECIFIC_DATA);
      if (payloadContentObject instanceof String) {
        return taskSpecificDataMap;
      } else if (payloadContentObject instanceof JSONArray) {
        return taskSpecificDataMap;
      } else if (payloadContentObject.equals(null)) {
        // Reached for a JSON null, since JSONObject.NULL reports itself equal to null, while a
        // missing key was already excluded by opt.
        return taskSpecificDataMap;
      } else if (payloadContentObject instanceof JSONObject) {
        JSONObject taskSpecificData = (JSONObject)payloadContentObject;
        for (Object key : taskSpecificData.keySet()) {
          if (key.equals("LiaUnitServiceRequest")) {
            JSONObject unitServiceRequest = taskSpecificData
                .getJSONObject("LiaUnitServiceRequest");
            LiaUnitServiceRequest request = convertToLiaUnitServiceRequest(unitServiceRequest);
            taskSpecificDataMap.put("LiaUnitServiceRequest", request);
          } else if (key.equals("LiaComplexServiceRequest")) {
            JSONObject complexServiceRequest = taskSpecificData
                .getJSONObject("LiaComplexServiceRequest");
            System.out.println(complexServiceRequest);
          } else if (key.equals("LiaSubscription")) {
            JSONObject subscriptionRequest = taskSpecificData
                .getJSONObject("LiaSubscription");
            LiaSubscription subscription = convertToLiaSubscription(subscriptionRequest);
            taskSpecificDataMap.put("LiaSubscription", subscription);
          }
        }
        return taskSpecificDataMap;
      } else {
        System.out.println(payloadContent.get(LIA_TASK_SPECIFIC_DATA));
      }
    }
    return taskSpecificDataMap;
  }
  
  /**
   * serviceDomain and serviceAction are required; getString throws JSONException when either is
   * missing or not a string. When serviceInputList is present and not the string "null", it has to
   * be an object whose keys name the inputs, each mapping to an object with optional Value and
   * Annotation strings. For {"a":{"Value":"1"}} one ServiceInput with key a and value 1 is added.
   * Without the list, setServiceInputList is not called.
   */
  private LiaUnitServiceRequest convertToLiaUnitServiceRequest(JSONObject unitServiceRequest) {
    LiaUnitServiceRequest request = new LiaUnitServiceRequest();
    ArrayList<ServiceInput> inputs = new ArrayList<>();
    request.setServiceDomain(unitServiceRequest.getString("serviceDomain"));
    request.setServiceAction(unitServiceRequest.getString("serviceAction"));
    if (unitServiceRequest.has("serviceInputList") && unitServiceRequest.get(
        "serviceInputList") != null && !unitServiceRequest.get("serviceInputList")
        .equals("null")) {
      JSONObject serviceInputList = unitServiceRequest.getJSONObject("serviceInputList");
      
      for (Object key : serviceInputList.keySet()) {
        ServiceInput input = new ServiceInput();
        input.setKey((String) key);
        JSONObject serviceInput = serviceInputList.getJSONObject((String) key);
        if (serviceInput.has("Value")) {
          input.setValue(serviceInput.getString("Value"));
        }
        if (serviceInput.has("Annotation")) {
          input.setAnnotation(serviceInput.getString("Annotation"));
        }
        inputs.add(input);
      }
      request.setServiceInputList(inputs);
      return request;
    } else {
      return request;
    }
  }
  
  /**
   * Subscriber fields memberID, userToken, country and status are required; a JSONException from
   * them reaches converToObject and makes its result null. Inside the try, failures are wrapped in
   * RuntimeException, which the caller's JSONException catch does not handle, so they escape
   * converToObject. A missing or non-object Interests gives an empty interest list.
   */
  private LiaSubscription convertToLiaSubscription(JSONObject subscriptionObject) {
    Subscriber subscriber = new Subscriber();
    ArrayList<SubscriptionInfo> interests = new ArrayList<>();
    SubscriptionInfo subscriptionInfo = null;
    JSONObject subscriberInfo = subscriptionObject.getJSONObject("Subscriber");
    subscriber.setSubscriberID(subscriberInfo.getString("memberID"));
    subscriber.setUserToken(subscriberInfo.getString("userToken"));
    subscriber.setCountry(subscriberInfo.getString("country"));
    subscriber.setStatus(subscriberInfo.getBoolean("status"));
    try {
      JSONObject subscriptionInfoSet = subscriptionObject.optJSONObject("Interests", new JSONObject());
      for (Object key : subscriptionInfoSet.keySet()) {
        // 구독객체생성
        subscriptionInfo = new SubscriptionInfo();
        JSONObject subscriptionInfoObject = subscriptionInfoSet.getJSONObject((String)key);
        subscriptionInfo.setSubscriptionDomain(subscriptionInfoObject.getString("subscriptionDomain"));
        subscriptionInfo.setSubscriptionCategory(subscriptionInfoObject.getString("subscriptionCategory"));
        // An interest without filters (written as "null") has none. Each filter adds one map of its
        // own string pairs; the filter's key is not kept.
        JSONObject filterList = subscriptionInfoObject.optJSONObject("filterList", new JSONObject());
        for (Object filterKey : filterList.keySet()) {
          JSONObject filter = filterList.getJSONObject((String)filterKey);
          Map<String, String> aFilter = new HashMap<>();
          for (Object inFilter : filter.keySet()) {
            aFilter.put((String)inFilter, filter.getString((String)inFilter));
          }
          subscriptionInfo.addFilter(aFilter);
        }
        
        interests.add(subscriptionInfo);
      }
      // optEnum yields null for an absent or unrecognised Intention, so only an explicit
      // Unsubscribe unsubscribes and every other case subscribes with the interests read above.
      // Interests are still parsed when the result is an unsubscribe.
      LiaSubscription subscription = subscriptionObject.optEnum(Intention.class, "Intention") == Intention.Unsubscribe
          ? LiaSubscription.unsubscribe(subscriber) : LiaSubscription.subscribe(subscriber, interests);
      return subscription;
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Copies GeneralData, nested objects as maps. An absent, string, array or JSON-null section
   * gives an empty map, never null. fromJsonToRequirements and fromJsonToResults follow the same
   * rules.
   */
  private Map<String, Object> fromJsonToGeneralData(JSONObject payloadContent) {
    Map<String, Object> generalDataMap = new HashMap<String, Object>();
    if (payloadContent.opt(LIA_GENERAL_DATA) != null) {
      Object payloadContentObject = payloadContent.get(LIA_GENERAL_DATA);
      if (payloadContentObject instanceof String) {
        return generalDataMap;
      } else if (payloadContentObject instanceof JSONArray) {
        return generalDataMap;
      } else if (payloadContentObject.equals(null)) {
        return generalDataMap;
      } else if (payloadContentObject instanceof JSONObject) {
        // toMap turns nested objects into maps, arrays into lists and JSON null values into Java
        // null before the entries are copied.
        Map<String, Object> generalData = ((JSONObject)payloadContentObject).toMap();
        for (Object key : generalData.keySet()) {
          generalDataMap.put((String)key, generalData.get((String)key));
        }
        return generalDataMap;
      }

      else {
        System.out.println(payloadContent.get(LIA_GENERAL_DATA));
      }
    }
    return generalDataMap;
  }

  private Map<String, Object> fromJsonToRequirements(JSONObject payloadContent) {
    Map<String, Object> requirementsMap = new HashMap<String, Object>();
    if (payloadContent.opt(LIA_REQUIREMENTS) != null) {
      Object payloadContentObject = payloadContent.get(LIA_REQUIREMENTS);
      if (payloadContentObject instanceof String) {
        return requirementsMap;
      } else if (payloadContentObject instanceof JSONArray) {
        return requirementsMap;
      } else if (payloadContentObject.equals(null)) {
        return requirementsMap;
      } else if (payloadContentObject instanceof JSONObject) {
        Map<String, Object> requirements = ((JSONObject)payloadContentObject).toMap();
        for (Object key : requirements.keySet()) {
          requirementsMap.put((String)key, requirements.get((String)key));
        }
        return requirementsMap;
      } else {
        System.out.println(payloadContent.get(LIA_REQUIREMENTS));
      }
    }
    return requirementsMap;
  }

  private Map<String, Object> fromJsonToResults(JSONObject payloadContent) {
    Map<String, Object> resultsMap = new HashMap<String, Object>();
    if (payloadContent.opt(LIA_RESULTS) != null) {
      Object payloadContentObject = payloadContent.get(LIA_RESULTS);
      if (payloadContentObject instanceof String) {
        return resultsMap;
      } else if (payloadContentObject instanceof JSONArray) {
        return resultsMap;
      } else if (payloadContentObject.equals(null)) {
        return resultsMap;
      } else if (payloadContentObject instanceof JSONObject) {
        Map<String, Object> results = ((JSONObject)payloadContentObject).toMap();
        for (Object key : results.keySet()) {
          resultsMap.put((String)key, results.get((String)key));
        }
        return resultsMap;
      }

      else {
        // Here the section value already held is printed rather than looked up again; the map
        // returned stays empty.
        System.out.println(payloadContentObject);
      }
    }
    return resultsMap;
  }
}
