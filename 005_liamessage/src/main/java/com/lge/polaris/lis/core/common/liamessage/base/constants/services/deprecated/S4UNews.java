/*
 * Names the S4U news services for hot, recommended and searched news plus click-log and keyword
 * updates. It also builds services, a list of all seven values in declaration order.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( S4U News )
 */
public class S4UNews {

	/**
	 * News 
	 */
	public static final String HOT_NEWS = "HotNews";
	public static final String RECOMMENDED_NEWS_BY_KEYWORD = "RecommendByInterestKeywordNews";
	/**
	 * The constant USER holds "RecommendByUserNews", a news recommendation service name, not a
	 * user record.
	 */
	public static final String USER	= "RecommendByUserNews";
	public static final String NEWS_SEARCH = "SearchNews";
	public static final String  CLICK_LOG_UPDATE= "UpdateClickLog";
	public static final String  INTERESTED_KEYWORD_UPDATE= "UpdateInterestKeyword";
	public static final String  USER_KEYWORD_SEARCH= "UserSearchKeyword";
	
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(HOT_NEWS);
		services.add(RECOMMENDED_NEWS_BY_KEYWORD);
		services.add(USER);
		services.add(NEWS_SEARCH);
		services.add(CLICK_LOG_UPDATE);
		services.add(INTERESTED_KEYWORD_UPDATE);
		services.add(USER_KEYWORD_SEARCH);
	};
	
}
