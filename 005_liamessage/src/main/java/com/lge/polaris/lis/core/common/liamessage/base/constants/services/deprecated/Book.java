/*
 * Names the book search services and builds services, a list of all four values, filled by the
 * static block in declaration order on first class initialization.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( Books )
 */
public class Book {

	/**
	 *  Book
	 */
	public static final String BOOK_SEARCH = "SearchBook";
	public static final String BOOK_SEARCH_BY_KEYWORD = "SearchKeywordBook";
	public static final String SIMILAR_BOOK = "SearchSimilarBook";
	public static final String BESTSELLER_BOOK = "SearchBestsellerBook";
		
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(BOOK_SEARCH);
		services.add(BOOK_SEARCH_BY_KEYWORD);
		services.add(SIMILAR_BOOK);
		services.add(BESTSELLER_BOOK);
	};
}
