package com.elrilor.android.contextsdk.p.observation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Short-lived storage for an aggregate sensor change value.
 * 
 */
public class AggregateSensorChangeObservation extends Observation {

	private static final String KEY_AGGREGATE_VALUE = "keyAggregateValue";
	private double mAggregateSensorChangeValue;

	/**
	 * Constructor
	 * @param timestamp
	 * @param aggregateSensorChangeValue
	 */
	public AggregateSensorChangeObservation(long timestamp,
			double aggregateSensorChangeValue) {
		super(timestamp);
		mAggregateSensorChangeValue = aggregateSensorChangeValue;
	}

	/**
	 * Constructor
	 * @param json
	 * @throws JSONException
	 */
	public AggregateSensorChangeObservation(JSONObject json)
			throws JSONException {
		super(json);
		// Throws JSONException if the key is missing or not convertible to a double.
		mAggregateSensorChangeValue = json.getDouble(KEY_AGGREGATE_VALUE);
	}


	/**
	 * This method returns the aggregate sensor change value
	 * @return
	 */
	public double getAggregateSensorChangeValue() {
		return mAggregateSensorChangeValue;
	}

	/**
	 * This method returns the observation type of aggregate sensor change observation
	 * @return
	 */
	@Override
	public ObservationFactory.ObservationType getObservationType() {
		return ObservationFactory.ObservationType.AGGREGATE_SENSOR_CHANGE;
	}

	/**
	 * This method converts the observation to JSON
	 * @param jsonData
	 * @return
	 * @throws JSONException
	 */
	@Override
	public JSONObject toJson(JSONObject jsonData) throws JSONException {
		// A null argument starts a new object; otherwise fields are added to the caller's object.
		if (null == jsonData) {
			jsonData = new JSONObject();
		}
		jsonData.put(KEY_AGGREGATE_VALUE, mAggregateSensorChangeValue);
		return super.toJson(jsonData);
	}
}
