package com.lge.ia.place.commute;

import com.lge.ia.place.type.Place;

/**
 * The Class CommuteAnalyzer.
 * TODO: This is FUTURE WORK!
 */
public interface CommuteAnalyzer {

	/**
	 * Analyze.
	 */
	void analyze();
	
	/**
	 * The listener interface for receiving onCommute events.
	 * The class that is interested in processing a onCommute
	 * event implements this interface, and the object created
	 * with that class is registered with a component using the
	 * component's addOnCommuteListener method. When
	 * the onCommute event occurs, that object's appropriate
	 * method is invoked.
	 */
	public interface OnCommuteListener {
		
		/**
		 * On commute.
		 *
		 * @param start the start
		 * @param end the end
		 */
		void onCommute(Place start, Place end);
	}
}
