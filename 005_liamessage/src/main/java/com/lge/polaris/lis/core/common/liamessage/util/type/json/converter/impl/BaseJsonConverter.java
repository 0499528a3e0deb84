/*
 * Serializes objects, maps and lists to JSON text by hand. Object fields are read by reflection
 * and each value is dispatched by type: JSON values are copied as they are, strings are stripped
 * of CDATA markers and quoted, and maps and lists recurse through the sibling methods. Other
 * objects go to ExtendedJsonConverter, which calls back here for their fields. Numbers and
 * booleans come out as quoted strings. Each method can write a leading "id": prefix, so its output
 * can be spliced into an enclosing object.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.impl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseJsonConverter {

	/**
	 * Gives the bare object {...}, with no key in front.
	 */
	public static String fromObjectToJson(Object obj) {
			return fromObjectToJson(null, obj).toString();
	}
	
	public static String fromObjectToJson(String objId, Object obj) {

		StringBuffer result = new StringBuffer();

		if (objId != null) {
			result.append('\"');
			result.append(objId);
			result.append('\"');
			result.append(':');
		}

		try {

			// getDeclaredFields lists the fields declared in the object's own class, static ones
			// included, but not inherited ones. Their order is not specified, so the key order in
			// the JSON is not fixed.
			Field[] fields = obj.getClass().getDeclaredFields();
			result.append('{');

			for (int i = 0; i <= fields.length - 1; i++) {
				// Needed to read private fields; without it, get throws IllegalAccessException.
				fields[i].setAccessible(true);

				String key = fields[i].getName();
				Object value = fields[i].get(obj);

				if (value instanceof JSONObject) {
					result.append('\"');
					result.append(key);
					result.append('\"');
					result.append(':');
					result.append(value);

				} else if (value instanceof JSONArray) {
					result.append('\"');
					result.append(key);
					result.append('\"');
					result.append(':');
					result.append(value);

				} else if (value instanceof String) {
					result.append('\"');
					result.append(key);
					result.append('\"');
					result.append(':');
					String beatutifiedString = beautify((String) value);
					result.append(JSONObject.quote(beatutifiedString));

				}
				else if (value instanceof Map) {
					// fromMapToJson writes the field name itself as the map's key.
					result.append(fromMapToJson(key, (Map<String, ?>) value));

				} else if (value instanceof List<?>) {
					if (!((List<?>) value).isEmpty()) {
						result.append(fromListToJson(key, (List<?>) value));
					} else {
						// An empty list becomes "key":"null", because fromListToJson would write
						// only the key prefix for it.
						result.append('\"');
						result.append(key);
						result.append('\"');
						result.append(':');
						result.append('\"');
						result.append("null");
						result.append('\"');

					}
				} else if (!(value instanceof Map) && !(value instanceof List)
						&& !(value instanceof String) && !(value instanceof Number) && !(value instanceof Boolean)
						&& value instanceof Object) {
					// For Object. Now, the object is limitly defined.
					result.append(ExtendedJsonConverter.fromLiaObjectToJson(value, 0));

				} else {
					// Reached for a number, a boolean (written quoted, e.g. "status":"true") or a
					// null field; nothing is written for a null field.
					if (value != null) {
						result.append('\"');
						result.append(key);
						result.append('\"');
						result.append(':');
						String beatutifiedString = beautify(String.valueOf(value));
						result.append(JSONObject.quote(beatutifiedString));
						
					}
				} // end else

				// A comma follows each non-null field but the last field; one left before the
				// closing brace is dropped.
				if (value != null && i <= fields.length - 2) {
					result.append(',');
				}
			} // end of fields[]
			// Suppose a field v="x" is followed only by a null field. The buffer then ends
			// {"v":"x", and after this trim gives {"v":"x"}.
			if (result.charAt(result.length() - 1) == ',') {
				result.setLength(result.length() - 1);
			}
			result.append('}');
			return result.toString();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return "TTT";
	}
	
	/**
	 * isEnded true with an id wraps the fragment in braces, giving {"id":{...}}. True without an
	 * id gives {...}. False with an id gives the fragment "id":{...} for splicing, and false with
	 * no id gives the empty string.
	 */
	public static String fromObjectToJson(String objId, Object obj, boolean isEnded) {

		StringBuffer result = new StringBuffer();
		
		if(isEnded && objId!=null){// add brace surface 
			result.append('{');
			result.append(fromObjectToJson(objId, obj));
			result.append('}');
		}
		else if(isEnded && objId==null){
			result.append(fromObjectToJson(obj));
		}
		else if(!isEnded && objId!=null){
			result.append(fromObjectToJson(objId, obj));
		}
		
		return result.toString();
	}

	public static String fromMapToJson(Map<String, ?> aMap) {
		return fromMapToJson(null, aMap).toString();
	}
	/**
	 * aMap must not be null, as isEmpty is called on it before any check.
	 */
	public static String fromMapToJson(String mapId, Map<String, ?> aMap) {

		StringBuffer result = new StringBuffer();

		if (mapId != null) {
			result.append('\"');
			result.append(mapId);
			result.append('\"');
			result.append(':');
		}

		// An empty map yields "mapId":{}, or "" with no id, plus a message on
		// stderr.
		if (!aMap.isEmpty()) {
			
			// Entries come out in the map's own iteration order, so a HashMap gives no fixed key
			// order.
			Iterator<String> key_iterator = aMap.keySet().iterator();
			Object value;
			String key;

			int index = 0;
			result.append('{');
			while (key_iterator.hasNext()) {
	
				key = key_iterator.next();
				value = aMap.get(key);

				if (value instanceof JSONObject) {
					result.append('\"');
					result.append(key);
					result.append('\"');
					result.append(':');
					result.append(value);
				} else if (value instanceof JSONArray) {
					result.append('\"');
					result.append(key);
					result.append('\"');
					result.append(':');
					result.append(value);

				} else if (value instanceof String) {
					result.append('\"');
					result.append(key);
					result.append('\"');
					result.append(':');
					String beatutifiedString = beautify( (String) aMap.get(key) );
					result.append(JSONObject.quote(beatutifiedString));

				}// add for nested Map
				else if (value instanceof Map<?, ?>) {
					// The recursive call writes the nested key, e.g. a map holding a mapped to
					// {b="c"} gives {"a":{"b":"c"}}.
					result.append(fromMapToJson(key, (Map<String, ?>) aMap.get(key)));
				}// for Object
				else if (!(value instanceof String)
						&& !(value instanceof Map<?, ?>)
						&& !(value instanceof List<?>)
						&& !(value instanceof Number) && !(value instanceof Boolean)
						&& value instanceof Object) {
					
					// Every non-null value not matched above and not a List, number or boolean goes
					// here; the converter writes its own key, not this one.
					String resultString = ExtendedJsonConverter.fromLiaObjectToJson(aMap.get(key),0);
					result.append(resultString);
				}
				else if(value instanceof Number || value instanceof Boolean){
					result.append('\"');
					result.append(key);
					result.append('\"');
					result.append(':');
					result.append('\"');
					// Numbers and booleans are written quoted, as strings, e.g. 42L gives "key":"42".
					result.append(value);
					result.append('\"');
				}
				// item for List
				else if (value instanceof List<?>) {
					// Lists become objects keyed by the list id plus each position.
					String resultString = fromListToJson(key, (List<?>) aMap.get(key));
					result.append(resultString);
				}
				else if ((Integer) aMap.get(key) instanceof Integer) {
					result.append('\"');
					result.append(key);
					result.append('\"');
					result.append(':');
					
					Integer i = (Integer) aMap.get(key);
					int numberValue = i.intValue();
					
					String valueString = JSONObject.numberToString(numberValue);
					result.append(JSONObject.quote(valueString));
				}
				// general cases
				else {
					// Only a null value reaches here, since each non-null value matches a branch
					// above. It is written as the string "null", e.g. "k":"null".
					result.append('\"');
					result.append(key);
					result.append('\"');
					result.append(':');
					
					if (aMap.get(key) == null) {
						result.append('\"');
						result.append("null");
						result.append('\"');
					} else {
						String beatutifiedString = beautify( (String) aMap.get(key) );
						result.append(JSONObject.quote(beatutifiedString));
					}
				}

				
				// index counts entries already written, so only the last entry has no comma after
				// it. A map of size 3 gets commas after entries 0 and 1.
				if (index < aMap.size() - 1) {
					result.append(',');
				}

				index++;

			} // end of key_iterator_position
			result.append('}');
		}
		else {
			System.err.println("Map: There is nothing to do,");
			if (mapId != null) {
				result.append("{}");
			}
			
		}

		return result.toString();
	}
	
	/**
	 * This takes the same four cases as the object variant. With isEnded false and no id, the
	 * buffer is set to null and toString throws NullPointerException, so callers must supply an id
	 * when isEnded is false.
	 */
	public static String fromMapToJson(String mapId, Map<String, ?> aMap, boolean isEnded) {

		StringBuffer result = new StringBuffer();

		if (isEnded && mapId!=null) {
			result.append('{');
			result.append(fromMapToJson(mapId, aMap));
			result.append('}');
		} else if(isEnded && mapId==null){
			result.append(fromMapToJson(aMap));
		} else if(!isEnded && mapId!=null) {
			result.append(fromMapToJson(mapId, aMap));
		} else {
			result = null;
		}

		return result.toString();
	}

	/**
	 * Writes a list as an object whose keys are the list id followed by each position. For
	 * example, "Interests" with ["a","b"] gives "Interests":{"Interests0":"a","Interests1":"b"}.
	 */
	public static String fromListToJson(String listId, List<?> aList) {

		StringBuffer result = new StringBuffer();

		if ( listId != null ) {
			result.append('\"');
			result.append(listId);
			result.append('\"');
			result.append(':');
		}

		// A null or empty list writes only the prefix, so the callers here test for an empty list
		// first.
		if (aList == null || aList.isEmpty()) {
			System.err.println("List: There is nothing to do.");
			
		}
		else{
			Iterator<?> key_iterator = aList.iterator();
			
			Object value;

			int index = 0;
			result.append('{');
			while (key_iterator.hasNext()) {

				value = key_iterator.next();

				if (value instanceof String) {
					result.append('\"');
					result.append(listId + index);
					result.append('\"');
					result.append(':');

					String beatutifiedString = beautify((String) value);
					result.append(JSONObject.quote(beatutifiedString));

				}
				else if (value instanceof Map<?, ?>) {
					String id = listId+index;
					result.append(fromMapToJson(id, (Map<String, ?>) value));
				}
				else if (!(value instanceof String) && !(value instanceof Map<?, ?>) && value instanceof Object) {
					// Any other non-null element, numbers and booleans included, goes to
					// ExtendedJsonConverter, which writes its own key. The position is passed so
					// that SubscriptionInfo elements get keys such as SubscriptionInfo1.
					result.append(ExtendedJsonConverter.fromLiaObjectToJson(value,index));
				}
				else {
					// Only a null element reaches here, and it is written as the quoted string
					// "null".
					result.append('\"');
					result.append(listId + index);
					result.append('\"');
					result.append(':');

					String beatutifiedString = value == null ? "null" : beautify((String) value);
					result.append(JSONObject.quote(beatutifiedString));

				}

				if (index < aList.size() - 1) {
					result.append(',');
				}

				index++;
			}
			
			result.append('}');
			
		}
		return result.toString();
	}
	
	/**
	 * Removes every <![CDATA[ and ]]> marker, but only when the opening marker is present:
	 * "<![CDATA[abc]]>" becomes "abc", while "x]]>" stays as it is. replace matches the text
	 * literally, not as a pattern, and the argument must not be null.
	 */
	private static String beautify(String oldString){
		String result = oldString;
		if (oldString.contains("<![CDATA[")) {
			String regexFront = "<![CDATA[";
			String regexTail = "]]>";
			
			String temp = oldString.replace(regexFront, "");
			result = temp.replace(regexTail, "");
		}
		return result;
	}
}
