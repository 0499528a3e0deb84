/*
 * Turns an XML task description into a TaskProperty. The string entry point wraps the text in a
 * pull parser and hands it to the parser entry point, which walks every event until the document
 * ends. For each recognised start tag it stores the text as the name, as a yes/no flag, or in the
 * class map under a key built from the tag name and its attribute values. The map starts with a
 * default component handler entry. The result is null when parsing fails or no name was found.
 */
package com.lge.ia.manager.property;

import com.lge.ia.util.Log;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TaskPropertyReader {
    private static final String TAG = TaskPropertyReader.class.getSimpleName();

    /**
     * A handler element with the single attribute value ComponentHandler produces this same key,
     * so such an element replaces the default path.
     */
    public final static String DEFAULT_COMPONENT_HANDLER_KEY = "handler.ComponentHandler.default";
    public final static String DEFAULT_COMPONENT_HANDLER_PATH = "com.lge.ia.common.base.AndroidComponentHandler";

    /**
     * Returns null on malformed XML, and the StringReader is closed in every case. A null
     * propertyString makes the StringReader constructor throw NullPointerException.
     */
    public static TaskProperty readProperty(String propertyString) {
        StringReader sr = null;
        XmlPullParserFactory factory = null;
        XmlPullParser parser = null;

        try {
            sr = new StringReader(propertyString);

            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();

            parser.setInput(sr);

            return readProperty(parser);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Property parsing exception! : " + propertyString);
            return null;
        } finally {
            if (sr != null) {
                sr.close();
            }
        }
    }

    /**
     * The parser must be at its first event, since the loop starts from the current event type and
     * reads up to END_DOCUMENT.
     */
    public static TaskProperty readProperty(XmlPullParser xpp) {
        TaskProperty property = new TaskProperty();
        // default value
        property.putClassMap(DEFAULT_COMPONENT_HANDLER_KEY, DEFAULT_COMPONENT_HANDLER_PATH);

        try {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Tag names match case-sensitively, and unknown tags are skipped. nextText
                    // leaves the parser on the element's END_TAG, which next() then steps past. An
                    // empty name is ignored.
                    if (xpp.getName().equals("name")) {
                        String name = xpp.nextText();
                        if (name != null && name.length() > 0) {
                            property.setTaskName(name);
                        }
                    } else if (xpp.getName().equals("distributed")) {
                        String distributed = xpp.nextText();
                        // Only "yes" in any case sets the flag: "YES" gives true, while "true",
                        // "no" or empty text give false.
                        if (distributed != null && distributed.equalsIgnoreCase("yes")) {
                            property.setDistributed(true);
                        } else {
                            property.setDistributed(false);
                        }
                    } else if (xpp.getName().equals("autoexec")) {
                        String autoExec = xpp.nextText();
                        if (autoExec != null && autoExec.equalsIgnoreCase("yes")) {
                            property.setAutoExecution(true);
                        } else {
                            property.setAutoExecution(false);
                        }
                    } else if (xpp.getName().equals("manager")) {
                        int attributeCount = xpp.getAttributeCount();
                        if (attributeCount == 1) {
                            // Only attribute values go into the key, not attribute names. A
                            // manager element with one attribute whose value is session and text A
                            // stores "manager.session" mapped to "A".
                            property.putClassMap(xpp.getName() + "." + xpp.getAttributeValue(0), xpp.nextText());
                        } else {
                            Log.e(TAG, "xml syntax error! there should be name attribute");
                        }
                    } else if (xpp.getName().equals("component")) {
                        // With zero or more than two attributes, the element is logged and its
                        // text is not stored.
                        int attributeCount = xpp.getAttributeCount();
                        if (attributeCount == 1) {
                            property.putClassMap(xpp.getName() + "." + xpp.getAttributeValue(0), xpp.nextText());
                        } else if (attributeCount == 2) {
                            property
                                    .putClassMap(xpp.getName() + "." + xpp.getAttributeValue(0) + "."
                                            + xpp.getAttributeValue(1), xpp.nextText());
                        } else {
                            Log.e(TAG, "xml syntax error! there should be name attribute");
                        }
                    } else if (xpp.getName().equals("property")) {
                        int attributeCount = xpp.getAttributeCount();
                        if (attributeCount == 1) {
                            property.putClassMap(xpp.getName() + "." + xpp.getAttributeValue(0), xpp.nextText());
                        } else if (attributeCount == 2) {
                            property
                                    .putClassMap(xpp.getName() + "." + xpp.getAttributeValue(0) + "."
                                            + xpp.getAttributeValue(1), xpp.nextText());
                        } else {
                            Log.e(TAG, "xml syntax error! there should be name attribute");
                        }
                    } else if (xpp.getName().equals("handler")) {
                        int attributeCount = xpp.getAttributeCount();
                        if (attributeCount == 1) {
                            // A single-attribute handler gets ".default" appended, so value x
                            // gives key "handler.x.default".
                            property.putClassMap(xpp.getName() + "." + xpp.getAttributeValue(0) + "." + "default", xpp
                                    .nextText());
                        } else if (attributeCount == 2) {
                            property
                                    .putClassMap(xpp.getName() + "." + xpp.getAttributeValue(0) + "."
                                            + xpp.getAttributeValue(1), xpp.nextText());
                        } else {
                            Log.e(TAG, "xml syntax error! there should be name attribute");
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Malformed XML discards everything read so far and returns null.
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            // An IOException only ends the loop; the property read up to that point is still
            // returned if it already has a name.
            e.printStackTrace();
        }

        if (property.getTaskName() == null) {
            Log.e(TAG, "name property is mandatory!");
            return null;
        }

        return property;
    }
}
