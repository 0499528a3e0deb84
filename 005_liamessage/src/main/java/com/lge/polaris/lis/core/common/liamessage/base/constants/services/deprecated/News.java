/*
 * Names the news search services and builds services, a list of all three values filled in
 * declaration order by the static block when the class is first initialized.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( News )
 */
public class News {
	
	/**
	 *  News 
	 */
	public static final String NEWS_BY_KEWORD = "SearchKeywordNews";
	public static final String NEWS_BY_SECTION = "SearchSectionNews";
	public static final String ISSUE_NEWS = "SearchIssueNews";
	
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(NEWS_BY_KEWORD);
		services.add(NEWS_BY_SECTION);
		services.add(ISSUE_NEWS);
	};
	
	
}
