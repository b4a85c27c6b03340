/*
 * Builds a log-upload call to a fixed log-service endpoint, identified by headers instead of
 * params. The headers carry the device OS version, the mobile number, the app version code, an
 * encrypted key and the command name. The reply is read as text, and success is signalled by a
 * result code of "1".
 */
package com.wellavan.dhcloud.module.mine.request;

import android.os.Build;
import android.os.Handler;

import app.net.task.RequestTask;
import app.support.util.CommonUtil;

public class UploadLogRequest extends RequestTask {

	private String resultCode;
	/**
	 * Holds the log name passed by UploadLogActivity; the constructor stores it but puts it in no
	 * header or param.
	 */
	public String payload;

	public UploadLogRequest(Handler handler, String payload) {
		setType(22);
		setUrl("https://app1.logservice.example/services/xLocService");
		setHandler(handler);

		this.payload = payload;

		// Produces, for example, os="Android 13";mobile="<mobile>";versioncode="<code>", with each
		// value quoted and the pairs joined by semicolons.
		headers.put("param",
				String.format("%s;%s;%s", "os=\"Android " + Build.VERSION.RELEASE + "\"", "mobile=\""
						+ CommonUtil.getMobile() + "\"", "versioncode=\""
						+ CommonUtil.getVersionCode() + "\""));
		// The plain text before encryption is "dinghuo_" plus the company code, then the user
		// name, then three "-1" fields, all joined by "|".
		headers.put(
				"key",
				CommonUtil.encrypt("dinghuo_" + CommonUtil.getCompanyCode()
						+ "|" + CommonUtil.getUserName() + "|-1|-1|-1"));
		headers.put("cmd", "UPLOADLOG");

	}

	@Override
	public boolean parseResponse(String response) {
		try {
			// A literal substring match, so spacing or attributes inside the tag fail it; on no
			// match, or a null response caught below, resultCode stays null.
			if (response.contains("<resultcode>0</resultcode>")) {
				resultCode = "1";
			}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * 得到解析后的数据对象
	 */
	@Override
	public String getResult() {
		return resultCode;
	}
}
