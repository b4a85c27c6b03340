package app.net.task;

import android.os.Message;

import com.wellavan.dhcloud.module.uploadfile.task.UploadRequest;

import app.executor.BoundedThreadExecutor;

/**
 * The class that executes file upload requests and posts the result to the
 * request's handler.
 * 
 */
public class UploadExecutor {

	private static UploadExecutor instance;

	private BoundedThreadExecutor executor;

	public static UploadExecutor getInstance() {
		if (instance == null)
			instance = new UploadExecutor();
		return instance;
	}

	public UploadExecutor() {
		if (executor == null)
			executor = new BoundedThreadExecutor();
	}

	/**
	 * The request must be an UploadRequest. The cast runs on the worker thread, before the try.
	 */
	public void execute(final RequestTask request) {

		// Create the runnable task.
		Runnable requestTask = new Runnable() {

			@Override
			public void run() {

				UploadRequest req = (UploadRequest) request;
				try {
					String body = HttpRequests.uploadFile(req.getUrl(), req.getHeaders(), req.getParams(),
							req.getUploadDir(), req.getFilePath(), req.getFileName());
					boolean success = req.parseResponse(body);
					req.setSuccess(success);
				} catch (Exception e) {
					e.printStackTrace();
					req.setSuccess(false);
				}
				// A failed request is reported too (with no result), so the caller moves on.
				if (req.getHandler() != null) {
					Message msg = req.getHandler().obtainMessage();
					msg.what = req.getType();
					msg.obj = req.getResult();
					req.getHandler().sendMessage(msg);
				}
			}
		};
		executor.submit(requestTask);
	}

}
