/*
 * Names the music recommendation, metadata update and upload services and builds services, a list
 * of all four values filled in declaration order by the static block.
 */
package com.lge.polaris.lis.core.common.liamessage.base.constants.services.deprecated;

import java.util.ArrayList;

/**
 * <p>List of Service Names ( Musics )
 */
public class Music {

	/**
	 * Music
	 */
	public static final String RECOMMENDED_MUSICS = "GetRecommendMusicList";    
	
	public static final String MUSIC_META_INFO_UPDATE = "UpdateMusicMetaInfo";  
	
	/**
	 * Both upload constants map to values starting with "Insert", so matching must use these
	 * values rather than the constant names.
	 */
	public static final String MUSIC_SNAPSHOT_UPLOAD = "InsertMusicSnapshotInfo";
	public static final String MUSIC_LOG_UPLOAD = "InsertMusicLogInfo";
	
	public static ArrayList<String> services;
	static
	{
		services = new ArrayList<String>();
		services.add(RECOMMENDED_MUSICS);
		services.add(MUSIC_META_INFO_UPDATE);
		services.add(MUSIC_SNAPSHOT_UPLOAD);
		services.add(MUSIC_LOG_UPLOAD);
	};
}
