/*
 * Callback that receives a list of the user's activities with the request's outcome.
 */
package com.lge.ia.place.listener;

import com.lge.ia.place.type.Activity;
import com.lge.ia.place.type.ResultStatus;

import java.util.List;

public interface ActivityResultListener {
	void onResultActivities(List<Activity> activities, ResultStatus resultStatus);
}
