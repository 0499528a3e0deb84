package com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.impl;

import org.json.JSONWriter;

import java.io.StringWriter;

/**
 * Writes into an in-memory StringWriter; one instance builds one JSON text.
 */
public class JSONStringer extends JSONWriter {
    /**
     * Make a fresh JSONStringer. It can be used to build one JSON text.
     */
    public JSONStringer() {
        super(new StringWriter());
    }

    /**
     * Return the JSON text. This method is used to obtain the product of the
     * JSONStringer instance. It will return <code>null</code> if there was a
     * problem in the construction of the JSON text (such as the calls to
     * <code>array</code> were not properly balanced with calls to
     * <code>endArray</code>).
     * 
     * @return The JSON text.
     */
    @Override
    public String toString() {
        // Any mode other than 'd' returns null rather than partial text, so callers must check for
        // null.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
