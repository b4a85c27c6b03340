/*
 * Runs JSON-posting RequestTasks on a BoundedThreadExecutor and reports each outcome to the task's
 * Handler. A worker posts getBody() through HttpRequests.postJson, parses the reply into the task,
 * then delivers. Any exception logs the task type, adds one to retryCount and still delivers, so
 * the handler hears about failures as well. The request is never sent again here; retryCount is
 * only counted.
 */
package app.net.task;

import android.os.Message;

import app.executor.BoundedThreadExecutor;
import app.support.util.FileLogger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The class that executes JSON requests and posts the result to the
 * request's handler.
 * 
 * 
 */
public class PlainRequestExecutor {

	/**
	 * Created lazily on first getInstance call and shared afterwards.
	 */
	private static PlainRequestExecutor instance;

	private BoundedThreadExecutor executor;

	public static PlainRequestExecutor getInstance() {
		if (instance == null)
			instance = new PlainRequestExecutor();
		return instance;
	}

	/**
	 * The field is always null in a fresh object, so every instance gets its own thread pool.
	 */
	public PlainRequestExecutor() {
		if (executor == null)
			executor = new BoundedThreadExecutor();
	}

	/**
	 * The handler receives the type as what and getResult() as obj; with no handler the outcome is
	 * dropped.
	 */
	private void deliver(RequestTask request) {

		if (request.getHandler() != null) {
			Message msg = request.getHandler().obtainMessage();
			msg.what = request.getType();
			msg.obj = request.getResult();
			request.getHandler().sendMessage(msg);
		}

	}

	public void execute(final RequestTask request) {

		// Create the runnable task.
		Runnable requestTask = new Runnable() {

			@Override
			public void run() {

				// Subtypes are caught before IOException and Exception; every branch does the same
				// thing and only the logged text differs. An UnauthorizedException lands in the
				// last branch after its constructor has already run.
				try {
					// send the request
					String body = HttpRequests.postJson(request.getUrl(), request.getHeaders(), request.getBody());
					boolean success = request.parseResponse(body);
					request.setSuccess(success);
					deliver(request);
				} catch (SocketTimeoutException e) {
					FileLogger.logError("SocketTimeoutException type is " + request.getType());
					request.setRetryCount(request.getRetryCount() + 1);
					deliver(request);
				} catch (UnknownHostException e) {
					FileLogger.logError("UnknownHostException type is " + request.getType());
					request.setRetryCount(request.getRetryCount() + 1);
					deliver(request);
				} catch (IOException e) {
					FileLogger.logError("IOException type is " + request.getType());
					request.setRetryCount(request.getRetryCount() + 1);
					deliver(request);
				} catch (Exception e) {
					FileLogger.logError("Exception type is " + request.getType());
					request.setRetryCount(request.getRetryCount() + 1);
					deliver(request);
				}
			}
		};
		executor.submit(requestTask);
	}
}
