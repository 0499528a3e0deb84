package com.lge.ia.place.commute;

import com.lge.ia.place.timer.Timer;
import com.lge.ia.place.type.Place;

/**
 * The Class CommuteAnalyzerImpl.
 * TODO: This is FUTURE WORK!
 */
public class CommuteAnalyzerImpl implements CommuteAnalyzer, PlaceEventNotifier {
	
	/** The Constant TAG. */
	private static final String TAG = CommuteAnalyzerImpl.class.getSimpleName();
	
	/** The database. */
	private CommuteDatabase database;
	
	/** The timer. */
	private Timer timer;
	
	/** The listener. */
	private OnCommuteListener listener;
	
	/**
	 * Instantiates a new commute analyzer implements.
	 *
	 * @param database the database
	 * @param timer the timer
	 * @param listener the listener
	 */
	public CommuteAnalyzerImpl(CommuteDatabase database, Timer timer, OnCommuteListener listener) {
		// Keeps the given database, timer and listener without checking them for null; no other
		// method in this class reads them, since the event and analyze bodies are empty.
		this.database = database;
		this.timer = timer; 
		this.listener = listener;
	}
	
	/* (non-Javadoc)
	 * @see com.lge.ia.place.commute.PlaceEventNotifier#notifyEnterEvent(com.lge.ia.place.type.Place)
	 */
	@Override
	public void notifyEnterEvent(Place place) {
	}
	
	/* (non-Javadoc)
	 * @see com.lge.ia.place.commute.PlaceEventNotifier#notifyLeaveEvent(com.lge.ia.place.type.Place)
	 */
	@Override
	public void notifyLeaveEvent(Place place) {
	}
	
	/* (non-Javadoc)
	 * @see com.lge.ia.place.commute.CommuteAnalyzer#analyze()
	 */
	@Override
    public void analyze() {
    }
}
