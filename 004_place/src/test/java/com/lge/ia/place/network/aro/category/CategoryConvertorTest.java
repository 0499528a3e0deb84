/*
 * Checks that the category convertor turns a comma-separated list of category names into ids,
 * passes names with no category through unchanged, and gives null for null input.
 */
package com.lge.ia.place.network.aro.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lge.ia.place.type.Category;

import java.util.Arrays;

import org.junit.Test;

public class CategoryConvertorTest {

	private static Category category(String id, String name, String pluralName) {
		Category category = new Category();
		category.setId(id);
		category.setName(name);
		category.setPluralName(pluralName);
		return category;
	}

	@Test
	public void turnsNamesIntoIdsAndKeepsUnknownNames() {
		// The bar category has no plural name, so a null plural must not break matching.
		CategoryConvertor convertor = new CategoryConvertor(Arrays.asList(
				category("cat-cafe", "Cafe", "Cafes"), category("cat-bar", "Bar", null)));

		// 'cafes' matches the cafe's plural name, ' BAR' still matches despite its leading space
		// and upper case, and 'Zoo' matches nothing, so it is kept as written.
		assertEquals("cat-cafe,cat-bar,Zoo", convertor.convertId("cafes, BAR,Zoo"));
		assertEquals("cat-cafe", convertor.convertId("Cafe"));
		assertNull(convertor.convertId(null));
	}
}
