/*
 * Holds what one request carries onto worker threads: its URL, headers, form params, JSON body,
 * numeric type, retry count and reply handler. The executors read these fields, call parseResponse
 * with the reply body and then post getResult. RequestExecutor also rewrites the URL and retry
 * count while a task is in flight.
 */
package app.net.task;

import android.os.Handler;

import java.util.HashMap;

/**
 * Base for one request. Subclasses parse the response body in parseResponse. The executors post
 * getResult() to the handler as msg.obj, with getType() as msg.what.
 */
public abstract class RequestTask {

	protected Handler handler;
	private String url;
	/**
	 * Starts as an empty string, so postJson gets a non-null body even if setBody is never called.
	 */
	private String body = "";
	private int type;
	/**
	 * Raised by the executors on each failed try; RequestExecutor reads the value 1 to decide on
	 * its single resend.
	 */
	private int retryCount = 0;

	/**
	 * The getters return these live maps, so entries added through them go straight into the
	 * request.
	 */
	protected HashMap<String, String> params = new HashMap<String, String>();
	protected HashMap<String, String> headers = new HashMap<String, String>();

	/**
	 * Does nothing here; the executors call it with parseResponse's result, or with false after a
	 * failed upload, so a subclass must override it to keep the outcome.
	 */
	public void setSuccess(boolean b){

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Receives the whole response body; the returned flag is passed to setSuccess.
	 */
	public abstract boolean parseResponse(String line);

	/**
	 * Called on the worker thread even after a failure, so it must cope with no parsed reply.
	 */
	public abstract Object getResult();

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
}
