/*
 * Receives the outcome of one tracking run: a timeout or a chosen fix.
 */
package app.location.tracking;

public interface LocationCallback {

	void onTimeOut();

	void onLocationResult(LocationInfo locationInfo);
}
