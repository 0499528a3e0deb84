package com.lge.ia.place.network.aro.category;

import com.lge.ia.place.type.Category;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns category names into the server's category ids.
 */
public class CategoryConvertor {
	private final Map<String, String> idsByName = new HashMap<String, String>();

	/**
	 * @param categories the server's categories, such as AROPlaceRecognizer.loadCategories gives
	 */
	public CategoryConvertor(List<Category> categories) {
		for (Category category : categories) {
			idsByName.put(key(category.getName()), category.getId());
			if (category.getPluralName() != null) {
				idsByName.put(key(category.getPluralName()), category.getId());
			}
		}
	}

	/**
	 * @param names comma-separated category names, matched without regard to case
	 * @return their ids, comma-separated in the same order; a name that is no known category
	 * stays as it is
	 */
	public String convertId(String names) {
		if (names == null) {
			return null;
		}
		StringBuilder ids = new StringBuilder();
		for (String name : names.split(",")) {
			String id = idsByName.get(key(name));
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(id != null ? id : name.trim());
		}
		return ids.toString();
	}

	private static String key(String name) {
		return name == null ? null : name.trim().toLowerCase(Locale.US);
	}
}
