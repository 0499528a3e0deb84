/*
 * Adapts a LiaJsonConversionTool to the LiaMessageConverter interface, forwarding document
 * conversion to convertToJson and object conversion to converToObject. Each result, including
 * null, comes straight from the tool given to the constructor.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.impl;

import com.lge.polaris.lis.core.common.liamessage.util.type.LiaMessageConverter;
import com.lge.polaris.lis.core.common.liamessage.util.type.json.converter.LiaJsonConversionTool;

public class LiaJsonConverter implements LiaMessageConverter {

  private LiaJsonConversionTool tool;

  public LiaJsonConverter(LiaJsonConversionTool tool) {
    this.tool = tool;
  }

  @Override
  public String convertToDocument(Object source) {
    return this.tool.convertToJson(source);
  }

  @Override
  public Object convertToObject(String source) {
    return this.tool.converToObject(source);
  }

}
