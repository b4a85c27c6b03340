/*
 * Abstract base whose subclasses fill themselves from a JSON object through parse and share a
 * toString that prints their fields through ObjectToString.
 */
package cn.com.velnotor.bsintegpay.util;

import org.json.JSONObject;

/**
 * Base of the gateway reply models. Each model parses the part of a reply meant for it, and its
 * text form lists its own fields for the log.
 */
public abstract class BaseResult {

	public abstract Boolean parse(JSONObject json);

	/**
	 * The fields as ObjectToString lists them. A model with a field that has no getter cannot be
	 * listed that way and gives the plain object text instead.
	 */
	@Override
	public String toString() {
		try {
			return ObjectToString.toDebugString(this);
		} catch (Exception e) {
			return super.toString();
		}
	}
}
