/*
 * Declares a static unpack entry that returns null without reading the received message, and both
 * constructors are private.
 */
package com.lge.polaris.lis.core.common.liamessage.util.type.json.unpacker;

public class LiaJsonMessageUnpacker {

	// TO-BE
	
	private LiaJsonMessageUnpacker(){}
	private LiaJsonMessageUnpacker(String receivedMessage){}
	public static LiaJsonMessageUnpacker unpack(String receivedMessage){return null;};
	
}
