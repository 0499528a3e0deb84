/*
 * Converts objects to and from XML with XStream, wrapping every text node in a CDATA section on
 * output. The constructor builds a DOM driver whose writers are CDataWriter instances, then limits
 * deserialization to the default allowed types plus types under com.lge.polaris. Both convert
 * methods turn on annotation autodetection before they work, and both directions share the one
 * XStream instance.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.impl;

import com.lge.polaris.lis.core.common.liamessage.util.type.xml.converter.LiaXmlConversionTool;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.util.QuickWriter;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class LiaXstreamXmlConversionTool implements LiaXmlConversionTool {

	XStream xstream;

	public LiaXstreamXmlConversionTool() {

		HierarchicalStreamDriver driver =
			new DomDriver() {
				//need to wrap CDATA sections on all tag follow the codes.
				public HierarchicalStreamWriter createWriter(Writer out) {return new CDataWriter(out);}};
		
		xstream = new com.thoughtworks.xstream.XStream(driver);
		XStream.setupDefaultSecurity(xstream);
		// The ** wildcard matches com.lge.polaris and all of its subpackages, so fromXML accepts
		// these types together with the set allowed by the default security setup above.
		xstream.allowTypesByWildcard(new String[] {"com.lge.polaris.**"});
	}
	
	public class CDataWriter extends PrettyPrintWriter {
		
		public CDataWriter(Writer writer) {super(writer);}
		
		protected void writeText(QuickWriter writer, String text) {
		
			// Text that is already a whole CDATA section is written unchanged, so it is not
			// wrapped a second time.
			if (text.startsWith("<![CDATA[") && text.endsWith("]]>")) {
			
				writer.write(text);
			} else {
			
				// A "]]>" inside the text would end the section early, so it is split across two.
				writer.write("<![CDATA[");
				writer.write(text.replace("]]>", "]]]]><![CDATA[>"));
				writer.write("]]>");
			}
		
		}
	
	}

	@Override
	public String convertToXML(Object source) {
		
		xstream.autodetectAnnotations(true);
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		String xml = new String();
		try {
			Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
			xstream.toXML(source, writer);
			// The bytes are decoded as UTF-8, the same encoding the writer used to produce them.
			xml = outputStream.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is unsupported, the stack trace is printed and the initial empty string is
			// returned instead of an exception.
			e.printStackTrace();
		}
		return xml;
	}
	
	

	@Override
	public Object converToObject(String source) {
		xstream.autodetectAnnotations(true);
		return xstream.fromXML(source);
		
	}

	

}
