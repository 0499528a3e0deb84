/*
 * Callback that receives a list of traits together with the request's outcome.
 */
package com.lge.ia.place.listener;

import com.lge.ia.place.type.ResultStatus;
import com.lge.ia.place.type.Trait;

import java.util.List;

public interface TraitResultListener {
	void onResultTraits(List<Trait> traits, ResultStatus resultStatus);
}
