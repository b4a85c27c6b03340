/*
 * Runs form-post tasks on a BoundedThreadExecutor and dispatches the result to each task's
 * Handler. Type 22 tasks post the file named by UploadLogRequest.payload instead of a form. A
 * failure adds one to retryCount before deliver runs. A type 1 task failing for the first time is
 * sent once more to a different URL, while everything else goes straight to the handler.
 */
package app.net.task;

import android.os.Message;

import com.wellavan.dhcloud.module.mine.request.UploadLogRequest;

import app.executor.BoundedThreadExecutor;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The class that executes the request and dispatches the task according to the
 * request type.
 * 
 */
public class RequestExecutor {

	private static RequestExecutor instance;

	private BoundedThreadExecutor executor;

	public static RequestExecutor getInstance() {
		if (instance == null)
			instance = new RequestExecutor();
		return instance;
	}

	public RequestExecutor() {
		if (executor == null)
			executor = new BoundedThreadExecutor();
	}

	/**
	 * Trace for type 1: the first failure raises retryCount from 0 to 1, so this branch rebuilds
	 * the URL from the server address read after CommonUtil.init, sets retryCount to 2 and
	 * resubmits without telling the handler. If the retry fails, the count becomes 3 and the
	 * result is delivered. A success at either step keeps the count at 0 or 2 and is delivered.
	 */
	private void deliver(final RequestTask request) {

		// 首次失败的类型1请求改用短信登录地址重试一次
		if (request.getRetryCount() == 1 && request.getType() == 1) {
			CommonUtil.init();
			request.setUrl(CommonUtil.getServerUrl() + "/login/mobileLoginBySms.action");
			request.setRetryCount(request.getRetryCount() + 1);
			// Queues a new runnable on the pool rather than running the retry on this worker.
			execute(request);
		} else {
			if (request.getHandler() != null) {
				Message msg = request.getHandler().obtainMessage();
				msg.what = request.getType();
				msg.obj = request.getResult();
				request.getHandler().sendMessage(msg);
			}
		}
	}

	public void execute(final RequestTask request) {

		// Create the runnable task.
		Runnable requestTask = new Runnable() {

			@Override
			public void run() {

				try {
					// send the request
					String body = null;
					// A type 22 task that is not an UploadLogRequest fails the cast, lands in the
					// Exception branch and is counted as a failure.
					if (request.getType() != 22) {
						body = HttpRequests.postForm(request.getUrl(), request.getHeaders(), request.getParams());
					} else {
						body = HttpRequests.postFile(request.getUrl(), request.getHeaders(), ((UploadLogRequest) request).payload);
					}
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
