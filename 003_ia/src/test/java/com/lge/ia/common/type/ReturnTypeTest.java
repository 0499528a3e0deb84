/*
 * Checks that ReturnType.getString labels a return code with its constant's own name, for the NONE
 * and NOT_CONNECTED codes.
 */
package com.lge.ia.common.type;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReturnTypeTest {
	@Test
	public void labelsEachReturnTypeByItsOwnName() {
		assertEquals("RETURN_TYPE_NONE", ReturnType.getString(ReturnType.RETURN_TYPE_NONE));
		assertEquals("RETURN_TYPE_ERROR_NOT_CONNECTED", ReturnType.getString(ReturnType.RETURN_TYPE_ERROR_NOT_CONNECTED));
	}
}
