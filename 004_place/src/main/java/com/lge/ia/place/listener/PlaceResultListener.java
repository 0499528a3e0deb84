package com.lge.ia.place.listener;

import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ResultStatus;

import java.util.ArrayList;

public interface PlaceResultListener {
	/**
	 * @param places null when the request failed
	 */
	void onResultPlaces(ArrayList<Place> places, ResultStatus resultStatus);
}
