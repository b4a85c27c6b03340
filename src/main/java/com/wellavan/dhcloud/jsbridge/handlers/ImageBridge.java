/*
 * Registers JS-bridge handlers that let a web page pick, preview, upload, download and read local
 * images. Each handler first passes JsAuth.checkAuth, then parses its JSON request and answers
 * through the CallbackFunction with a JSON object whose errMsg is "<api>:ok" or "<api>:fail...".
 * chooseImage only launches the album or camera screen and leaves its callback on the activity for
 * later use. uploadImage and downloadImage do their network work on a new thread and post a
 * message back to a Handler, which replies to JS and hides the loading view. The static option
 * fields are reset by each chooseImage call and read later by openAlbum and openCamera.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;

import com.wellavan.dhcloud.app.ActivityStack;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ActionSheet;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallbackFunction;
import com.wellavan.dhcloud.jsbridge.MessageHandler;
import com.wellavan.dhcloud.module.h5.CameraAlbumActivity;
import com.wellavan.dhcloud.module.h5.CameraShootActivity;
import com.wellavan.dhcloud.module.h5.ImagePreviewActivity;
import com.wellavan.dhcloud.module.h5.photo.SelectedPhotos;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.uploadfile.UploadService;
import com.wellavan.dhcloudksffbm.R;

import app.net.task.HttpRequests;
import app.store.upload.UploadStore;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.model2.Record;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageBridge {

	/**
	 * Static so that the anonymous item listeners can close the sheet. Each chooseImage call that
	 * offers both sources replaces it.
	 */
	static ActionSheet actionSheet = null;
	/**
	 * These options are shared by every registered activity. They are reset at the start of each
	 * chooseImage call and read when the album or camera screen is opened, so the most recent
	 * call's values win.
	 */
	private static int maxCount = 0;
	private static boolean isAiEnabled = false;
	private static String direction = "";
	private static String maxWidth = "";

	/**
	 * Both paths are made canonical first, which collapses ".." and links before the prefix test.
	 * The trailing separator stops a sibling such as base "img2" from matching base "img". For
	 * example, base /a/img and file /a/img/../x.jpg resolve to /a/x.jpg, which fails the "/a/img/"
	 * prefix. An IOException counts as outside.
	 */
	private static boolean isInsideImageDir(File file) {
		try {
			String base = new File(AppDirs.imageDir).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Decodes the file at about 50dp square and compresses it as JPEG at quality 100. While the
	 * result is over 100 KB it re-encodes at 60, 50, 40 and so on. The size test uses integer
	 * division, so 102400 bytes (100 KB) passes, but 103424 bytes (101 KB) triggers a retry.
	 * Base64.DEFAULT inserts line breaks into the output, which getLocalImgData strips.
	 */
	private static String toBase64Thumbnail(String filePath) {
			Bitmap bitmap = CommonUtil.decodeBitmap(filePath,
					CommonUtil.dip2px(BaseApplication.getContext(), 50.0F),
					CommonUtil.dip2px(BaseApplication.getContext(), 50.0F));
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

			// The first retry drops straight to quality 60 rather than 90.
			int options = 60;
			while (output.toByteArray().length / 1024 > 100) {
				output.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, output);
				options -= 10;
			}

			return Base64.encodeToString(output.toByteArray(),
					Base64.DEFAULT);
	}

	/**
	 * Starts the album picker without waiting for a result. The selection limit is count, and
	 * maxWidth is passed as pwidth through CommonUtil.parseInt.
	 */
	private static void openAlbum(Activity activity, int count) {
		Intent mIntent = new Intent(activity, CameraAlbumActivity.class);
		mIntent.putExtra("count", count); // 指定本次照片的最多选择数目
		mIntent.putExtra("pwidth", CommonUtil.parseInt(maxWidth, 0)); // 预览大图压缩宽度可指定
		activity.startActivity(mIntent);
	}

	/**
	 * A non-empty custom watermark list takes precedence. Only without one are the record's
	 * default-watermark fields passed.
	 */
	private static void openCamera(Activity activity, int count, ArrayList<String> paramsWaterMark, Record paramsDefaultWater) {
		Intent mIntent = new Intent(activity, CameraShootActivity.class);
		mIntent.putExtra("isAiIV", isAiEnabled); // AI识别标记
		mIntent.putExtra("count", count); // 指定本次照片的最多选择数目
		mIntent.putExtra("pwidth", CommonUtil.parseInt(maxWidth, 0)); // 预览大图压缩宽度可指定
		if(paramsWaterMark!=null && paramsWaterMark.size()>0) { // 自定义水印
			mIntent.putExtra("waterparams", paramsWaterMark); // 指定本次照片的水印
		} else if(paramsDefaultWater!=null) {
			mIntent.putExtra("waterParam", paramsDefaultWater); //默认水印
			mIntent.putExtra("photoType", paramsDefaultWater.orderNo); // 订单号
			mIntent.putExtra("customerName", paramsDefaultWater.customerName);
			mIntent.putExtra("submitName", paramsDefaultWater.companyName); // 公司名称
			mIntent.putExtra("cmLocation", paramsDefaultWater.cmLocation);
		}
		// verDetect is "1" only when direction is exactly "2". An empty or absent direction gives
		// "0".
		mIntent.putExtra("verDetect","2".equals(direction)?"1":"0"); // 检测原图方向
		activity.startActivity(mIntent);
	}

	// 对于jsbridge，必须要先注册处理器，web端才能用这个功能!
	public static void registerHandlers(final BaseActivity activity,
			final BridgeWebView web_bridge) {

		// 选取图片
		web_bridge.registerHandler("chooseImage",
				new MessageHandler() {
					@Override
					public void handle(String data, final CallbackFunction jsonCallback) {
						if(!JsAuth.checkAuth("chooseImage", jsonCallback)){
							return;
						}
						// The callback is stored before parsing, so it is replaced even when the
						// request later fails to parse.
						activity.chooseImageCallback = jsonCallback;
						// Resets the shared options so that values from a previous request do not
						// carry over when a key is absent.
						maxCount = 0;
						isAiEnabled = false;
						direction = "";
						maxWidth = "";

						final ArrayList<String> list = new ArrayList<String>();
						final Record record = new Record();
						JSONObject jsonObj = null;
						try {
							jsonObj = new JSONObject(data);

							String sourceType = "";
							if (jsonObj.has("sourceType")) {
								sourceType = jsonObj.getString("sourceType");
							}

							if (jsonObj.has("sizeType")) {
								jsonObj.getString("sizeType");
							}

							if (jsonObj.has("count")) {
								// getInt throws on a non-numeric count, which sends the request to
								// the fail reply below. When count is absent it stays 0.
								maxCount = jsonObj.getInt("count");
							}

							if (jsonObj.has("isAI")) {
								String tmpIsAi = jsonObj.optString("isAI","");
								// Only the exact string "1" enables AI mode. Any other value
								// disables it.
								isAiEnabled = "1".equals(tmpIsAi)?true:false;
							}

							//原始方向检测
							direction = jsonObj.optString("direction");

							//自定义压缩宽度
							maxWidth = jsonObj.optString("maxCompressWidth","");

							// A "watermark" array skips all default-watermark parsing. If the
							// array is empty, openCamera still receives the blank Record and takes
							// its default-watermark branch with unset fields.
							if (jsonObj.has("watermark")) {
								//自定义水印传参
								JSONArray jsonArr = jsonObj
										.getJSONArray("watermark");
								for (int i = 0; i < jsonArr.length(); i++) {
									list.add(jsonArr.getString(i));
								}
							}else {
								// isNull is true both for an absent key and for JSON null.
								// waterMarkEnabled is true only for "1".
								if(!jsonObj.isNull("isWaterMark")) {
									//是否使用默认水印
									boolean isExtWaterMark = "1".equals(jsonObj.getString("isWaterMark"))?true:false;
									record.waterMarkEnabled = isExtWaterMark;
								} else {
									record.waterMarkEnabled = false;
								}
								//订单号
								if(!jsonObj.isNull("orderNo")) {
									String orderNo = jsonObj.getString("orderNo");
									record.orderNo = orderNo;
								}
								//发起人
								if (!jsonObj.isNull("cmLocation")) {
									String cmPerson = jsonObj.getString("cmLocation");
									record.cmLocation = cmPerson;
								}

								//客户名称
								if(!jsonObj.isNull("customerName")) {
									String customerName = jsonObj.getString("customerName");
									record.customerName = customerName;
								}

								//公司名称
								if (!jsonObj.isNull("submitName")) {
									String companyName = jsonObj.getString("submitName");
									record.companyName = companyName;
								}
							}
							// sourceType is matched by substring. Text containing both words shows
							// the sheet. Text containing neither launches nothing and sends no
							// reply.
							if (sourceType.contains("album")
									&& sourceType.contains("camera")) {
								// 弹出选择 照片 的ActionSheet
								actionSheet = new ActionSheet(activity);
								actionSheet
										.setCancelListener(new ActionSheet.CancelListener() {
											@Override
											public void onCancel() {
												// Dismissing the sheet without choosing answers JS
												// with "chooseImage:cancel".
												if (jsonCallback != null) {
													JSONObject result = new JSONObject();
													try {
														result.put("errMsg",
																"chooseImage:cancel");
													} catch (JSONException e) {
													}
													jsonCallback
															.onResult(result
																	.toString());
												}
											}
										});
										actionSheet
										.setItems(
												new String[] {
														activity.getString(R.string.get_from_take_photo),
														activity.getString(R.string.get_from_album)},
												new ActionSheet.ItemListener() {
													@Override
													public void onTakePhoto() {
														// maxCount is read from the static field when the
														// item is tapped, not when the sheet was built.
														openCamera(activity, maxCount, list, record);
														actionSheet.close();
													}
													@Override
													public void onAlbum() {
														openAlbum(activity, maxCount);
														actionSheet.close();
													}
												});
								actionSheet.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							} else if (sourceType.contains("album")) {  //只有相册
								openAlbum(activity, maxCount);
							} else if (sourceType.contains("camera")) {	//只有相机
								openCamera(activity, maxCount, list, record);
							}

						} catch (JSONException e) {
							// Malformed JSON or a wrongly typed field is reported as
							// "chooseImage:fail," followed by the parser's message.
							if (jsonCallback != null) {
								JSONObject result = new JSONObject();
								try {
									result.put("errMsg",
											"chooseImage:fail," + e.getMessage());
								} catch (JSONException e1) {
								}
								jsonCallback.onResult(result.toString());
								return;
							}
						}
					}
				});

		// 预览图片
		web_bridge.registerHandler("previewImage",
				new MessageHandler() {
					@Override
					public void handle(String data, CallbackFunction jsonCallback) {
						if(!JsAuth.checkAuth("previewImage", jsonCallback)){
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(data);
							// getJSONArray throws when urls is missing or not an array, and that
							// case is reported by the catch below as previewImage:fail.
							JSONArray jsonArr = jsonObj.getJSONArray("urls");

							String imageUrl = jsonObj.optString("current");
							SelectedPhotos photos = new SelectedPhotos();
							if (jsonArr != null && jsonArr.length() > 0) {
								ArrayList<String> imgUrlList = new ArrayList<String>();
								int count = 0;
								for (int i = 0; i < jsonArr.length(); i++) {
									String tempUrl = jsonArr.getString(i);

									// count becomes the index of the entry equal to current. If
									// current is absent or unmatched it stays 0. If current
									// appears more than once, the last match wins.
									if(!TextUtils.isEmpty(imageUrl) && imageUrl.equals(tempUrl)) {
										//获取当前传入的图片位置，避免错位
										count = i;
									}

									if(tempUrl.toLowerCase().contains("localresource://imageid")) {
										String imgId = tempUrl.substring("localResource://imageid".length());
										imgUrlList.add(AppDirs.imageDir + imgId);
									}else if(tempUrl.startsWith("http://") ||
											tempUrl.startsWith("https://")){
										imgUrlList.add(tempUrl);
									} else{
										// Any value that is neither a local-resource id nor an
										// http(s) URL is taken as a file name under imageDir.
										imgUrlList.add(AppDirs.imageDir + tempUrl);
									}
								}
								photos.setPaths(imgUrlList);
								photos.setNote(imageUrl);
								photos.setCount(count);
								Intent intent = new Intent(activity,
										ImagePreviewActivity.class);
								intent.putExtra("preview_data", photos);
								activity.startActivity(intent);

								//返回ok
								if (jsonCallback != null) {
									JSONObject result = new JSONObject();
									try {
										result.put("errMsg", "previewImage:ok");
									} catch (JSONException e1) {
									}
									jsonCallback.onResult(result
											.toString());
								}
							} else {
								//传值为空，返回fail
								if (jsonCallback != null) {
									JSONObject result = new JSONObject();
									try {
										result.put("errMsg", "previewImage:fail,urls is empty");
									} catch (JSONException e1) {
									}
									jsonCallback.onResult(result
											.toString());
								}
							}
						} catch (JSONException e) {
							//获取不到url
							if (jsonCallback != null) {
								JSONObject result = new JSONObject();
								try {
									result.put("errMsg", "previewImage:fail,"
											+ e.getMessage());
								} catch (JSONException e1) {
								}
								jsonCallback.onResult(result.toString());
							}
							return;
						}

					}
				});

		// 上传图片
		web_bridge.registerHandler("uploadImage",
				new MessageHandler() {
					@Override
					public void handle(String data,
							final CallbackFunction jsonCallback) {
						if(!JsAuth.checkAuth("uploadImage", jsonCallback)){
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(data);
							// There are two modes. With localIds, the photos are marked in
							// UploadStore and left to UploadService. Otherwise a single localId is
							// uploaded right here and JS is answered when the request finishes.
							if(jsonObj.has("localIds")) {
								
								// 收集需要上传的图片清单
								ArrayList<String> list = new ArrayList<String>();
								if (jsonObj.has("localIds")) {
									
									JSONArray jsonArr = jsonObj
											.getJSONArray("localIds");
									if(jsonArr!=null && jsonArr.length()>0) {
										for(int j=0;j<jsonArr.length();j++) {
											// Each id is mapped through CommonUtil.toLocalPath
											// before it is marked for upload. An empty array marks
											// nothing.
											list.add(CommonUtil.toLocalPath(jsonArr.getString(j)));
										}
										UploadStore.markNeedUploadForPhotos(list);
									}
								}

								//备注信息
								if(jsonObj.has("uploadDir")) {
									String remark = jsonObj.getString("uploadDir");
									// The remark and tenant are applied only to the ids just
									// collected. With an empty list they are ignored.
									if(list.size()>0) {
										UploadStore.updateRemarkForPhotos(list, remark);
									}
								}
								//指定租户Id
								if(jsonObj.has("tenantId")) {
									String tenantId = jsonObj.getString("tenantId");
									if(list.size()>0) {
										UploadStore.updateFileIdForPhotos(list, tenantId);
									}
								}
								
								//启动后台上传服务
								Intent intent = new Intent(Intent.ACTION_RUN);
								intent.setClass(activity, UploadService.class);
								activity.startService(intent);
								JSONObject result = new JSONObject();
								result.put("errMsg", "uploadImage:ok");
								// In batch mode "ok" means the photos were queued and the service
								// was started, not that they were uploaded.
								jsonCallback.onResult(result.toString());
							} else {
								//调用上传接口
								String localId = jsonObj.optString("localId");
								String fileNameStr = jsonObj.optString("fileName");
								String isShowProgressTips = jsonObj.optString("isShowProgressTips");
								String uploadpath = AppDirs.imageDir + localId;
								
								// supplier stays null when no MainActivity is on the stack, and
								// tenantId and userId then fall back to "".
								MainActivity mainActivity = (MainActivity)ActivityStack.getInstance().getActivity(MainActivity.class);
								SelectedSupplier supplier = null;
								if(mainActivity!=null) {
									supplier = mainActivity.getSupplier();
								}
								File file = new File(uploadpath);
								// Requires a regular file that resolves inside imageDir. This
								// rejects a localId such as "../x.jpg" even when that file exists.
								if(file.exists()==false || file.isFile()==false || !isInsideImageDir(file)){
									if (jsonCallback != null) {
										JSONObject result = new JSONObject();
										try {
											result.put("errMsg", "uploadImage:fail,localfile is not exist");
											FileLogger.logError("uploadImage_fail,localfile is not exist");
										} catch (JSONException e1) {
										}
										jsonCallback.onResult(result.toString());
										return;
									}
									return;
								}
								String clientCode = "dinghuo365";
								// 优先以传值为准
								String uploadDir = jsonObj.optString("uploadDir","");
								// 租户与目录策略：
								// ① tenantId、uploadDir都为空：使用media缓存目录
								// ② 只有uploadDir：使用用户所在企业的tenantId
								// ③ 只有tenantId：拒绝上传
								// ④ 都有：直接使用
								String tenantId = jsonObj.optString("tenantId","");
								// The size is taken before the request is built. It is sent as
								// fileSize and is also an input to hashCode.
								String fileSize = String.valueOf(file.length());
								if(TextUtils.isEmpty(tenantId) && TextUtils.isEmpty(uploadDir)) { //默认设置目录
									uploadDir = "cache/";
									tenantId = "media";
								} else if(TextUtils.isEmpty(tenantId) && !TextUtils.isEmpty(uploadDir)) {//自动切换公司目录
									// For example, uploadDir "docs" with no tenantId becomes
									// "docs/", with the tenant id of the logged-in supplier, or ""
									// when none is found.
									tenantId =(supplier!=null?supplier.getTenantId():"");
									if(!uploadDir.endsWith("/")) {
										uploadDir+="/";
									}
								}else if(!TextUtils.isEmpty(tenantId) && TextUtils.isEmpty(uploadDir)) {//拒绝，非法上传
									if (jsonCallback != null) {
										JSONObject result = new JSONObject();
										try {
											result.put("errMsg", "uploadImage:fail,非法上传文件");
											FileLogger.logError("uploadImage_fail,非法上传文件"+ file.getName());
										} catch (JSONException e1) {
										}
										jsonCallback.onResult(result.toString());
										return;
									}
									return;
								}else if(!TextUtils.isEmpty(tenantId) && !TextUtils.isEmpty(uploadDir)) {//过滤
									if(!uploadDir.endsWith("/")) {
										uploadDir+="/";
									}
								}
								String userId = (supplier!=null?supplier.getTenantUid():"");
								// fileName is the caller's name when one is given. The multipart
								// part itself always carries the real file name.
								String fileName = (TextUtils.isEmpty(fileNameStr)?file.getName():fileNameStr);
								HashMap<String,String> params = new HashMap<String,String>();
								params.put("client_code", clientCode);
								params.put("uploadDir", uploadDir);
								params.put("tenantId", tenantId);
								params.put("userId", userId);
								params.put("fileName", fileName);
								params.put("fileSize", fileSize);
								// The hash is computed from the file's name and length only.
								String hashCode = CommonUtil.fileHash(file.getName(),file.length());
								params.put("hashCode",hashCode);
								FileLogger.logError("uploadImage_params,uploadDir:"+uploadDir+"&&tenantId:"+tenantId+"&&fileName:"+fileNameStr+"&&realname:"+file.getName()+"&&fileSize:"+fileSize+"hashCode:"+hashCode);
								//ext参数追加（不覆盖上面已定的参数）
								try {
									// ext keys are added only when not already set. For example,
									// ext {"tenantId":"x","tag":"a"} adds tag and ignores
									// tenantId. An exception stops adding the remaining keys, but
									// the upload still proceeds.
									JSONObject ext = jsonObj.optJSONObject("ext");
									if(ext!=null) {
										Iterator<String> it = ext.keys();
										while (it.hasNext()) {
											String key = it.next();
											if(!params.containsKey(key)) params.put(key, ext.getString(key));
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								final String finalLocalId = localId;
								final String finalFileName = fileNameStr;
								final String finalPath = uploadpath;
								final HashMap<String, String> finalParams = params;
								// 通知Handler在UI线程上运行消息
								final Handler mainHandler = new Handler(new Handler.Callback() {

									// UI线程执行请用handler回调执行
									@Override
									public boolean handleMessage(Message msg) {
										if (msg.what == 110) {
											// 回调JS方法
											if (jsonCallback != null) {
												try {
													JSONObject result = new JSONObject();
													// Success requires the response body to be exactly
													// "0". An empty response after an exception counts
													// as fail. serverId echoes the caller's localId, not
													// a value from the server.
													if ("0".equals(String.valueOf(msg.obj))) {
														result.put("errMsg","uploadImage:ok");
														FileLogger.logError("uploadImage_ok,realname:"+file.getName());
														result.put("serverId",finalLocalId);
														if(!TextUtils.isEmpty(finalFileName)) {
															result.put("fileName",finalFileName);
														}

													} else {
														result.put("errMsg","uploadImage:fail");
														FileLogger.logError("uploadImage_fail,realname:"+file.getName()+" strRsp:"+msg.obj);
													}
													jsonCallback.onResult(result.toString());
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											}
											// hideLoading runs after every result, even when no
											// loading view was shown.
											activity.hideLoading();
										}
										return false;
									}
								});

								new Thread() {
									@Override
									public void run() {
										
										Looper.prepare();
										// The loading view is shown only for "1", and it is posted
										// to the UI thread.
										if("1".equals(isShowProgressTips)) {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													activity.showLoading("");
												}
											});
										}
										String strRsp = "";
										try {
											String serverUrl = CommonUtil.getUploadUrl();
											// Appends "/fhUpload/" unless the URL already ends
											// with it, so "base" becomes "base/fhUpload/".
											serverUrl = serverUrl.endsWith("/fhUpload/") ? serverUrl : serverUrl + "/fhUpload/";
											// Sends no extra headers. params are sent as form
											// fields and the file goes under the part name
											// "uploadfile".
											strRsp = HttpRequests.uploadFile(serverUrl, new HashMap<String, String>(), finalParams, "uploadfile", finalPath, file.getName());
										} catch (Exception e) {
											e.printStackTrace();
											FileLogger.logError("uploadImage_fail,realname:"+file.getName()+" ex:"+e.getMessage());
										}
										// The message is sent on both success and failure, so JS
										// is always answered once the thread ends.
										Message msg = new Message();
										msg.what = 110;
										msg.obj = strRsp;
										mainHandler.sendMessage(msg);
									}
								}.start();
								
							}
							
							
						} catch (JSONException e) {
							if (jsonCallback != null) {
								JSONObject result = new JSONObject();
								try {
									result.put("errMsg", "uploadImage_fail:" + e.getMessage());
									FileLogger.logError("uploadImage_fail,ex:"+e.getMessage());
								} catch (JSONException e2) {
								}
								jsonCallback.onResult(result.toString());
							}
						}
					}
				});
		
		web_bridge.registerHandler("downloadImage",
				new MessageHandler() {
					@Override
					public void handle(String data,
							final CallbackFunction jsonCallback) {
						if(!JsAuth.checkAuth("downloadImage", jsonCallback)){
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(data);
							// getString throws when either serverId or isShowProgressTips is
							// missing, and that case gives downloadImage:fail.
							final String serverId = jsonObj.getString("serverId");
							final String isShowProgressTips = jsonObj.getString("isShowProgressTips");

							// serverId is used twice: as the address passed to
							// HttpRequests.getStream and, through CommonUtil.toFileName, as the
							// local file name with ".jpg".
							final String path = AppDirs.imageDir + CommonUtil.toFileName(serverId) + ".jpg";
							File local = new File(path);
							// An old copy is deleted first so that the existence check after the
							// download reflects only this attempt.
							if (local.exists()) {
								local.delete();
							}
							local.getParentFile().mkdirs();
							final Handler mainHandler = new Handler(new Handler.Callback() {

								// UI线程执行请用handler回调执行
								@Override
								public boolean handleMessage(Message msg) {
									// Success requires both the file to exist and the worker to
									// report "ok". The returned localId is the bare file name,
									// which getLocalImgData and uploadImage resolve under imageDir
									// again.
									if (msg.what == 111) {
										// 回调JS方法
										if (jsonCallback != null) {
											try {
												JSONObject result = new JSONObject();
												File file = new File(path);
												if (file.exists()) {
													if ("ok".equals(String.valueOf(msg.obj))) {

														try {
															// Adds the image to the system gallery and
															// broadcasts a media scan for the file. Failures
															// here are swallowed and still reported as ok.
															MediaStore.Images.Media.insertImage(
																	activity.getContentResolver(),
																	path,
																	file.getName(), "jsbridge");
														activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
																			Uri.parse("file://" + path)));
														} catch (FileNotFoundException e) {
															e.printStackTrace();
														} catch (Exception ex) {
														}
														result.put("errMsg", "downloadImage:ok");
														//jsbridge 返回 参数
														result.put("localId", file.getName());

													} else {
														result.put("errMsg", "downloadImage:fail");
													}
												} else {
													result.put("errMsg", "downloadImage:fail");
												}
												jsonCallback.onResult(result.toString());
											} catch (JSONException e) {
											}

										}
										activity.hideLoading();
									}
									return false;
								}
							});

							new Thread(new Runnable() {
								@Override
								public void run() {
									Looper.prepare();
									if ("1".equals(isShowProgressTips)) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												activity.showLoading("");
											}
										});
									}
									String strRsp = "";
									try {
										// 通过访问网络接口,得到输入流，写入手机
										InputStream is = HttpRequests.getStream(serverId, null);
										// 写入文件输出流
										FileOutputStream ostream = new FileOutputStream(new File(path), false);
										int tempByte = -1;
										byte[] buf = new byte[4096];
										// Copies in 4 KB chunks until read returns -1. On an
										// exception, strRsp holds the exception message instead of
										// "ok".
										while ((tempByte = is.read(buf)) != -1) {
											ostream.write(buf, 0, tempByte);
										}
										ostream.close();
										is.close();

										strRsp = "ok";

									} catch (Exception e) {
										strRsp = e.getMessage();
									}
									Message msg = new Message();
									msg.what = 111;
									msg.obj = strRsp;
									mainHandler.sendMessage(msg);
								}
							}).start();
						} catch (JSONException e) {
							if (jsonCallback != null) {
								JSONObject result = new JSONObject();
								try {
									result.put("errMsg", "downloadImage:fail," + e.getMessage());
								} catch (JSONException e2) {
								}
								jsonCallback.onResult(result.toString());
							}
						}
					}
				});
		

		web_bridge.registerHandler("getLocalImgData",
				new MessageHandler() {
					@Override
					public void handle(String data,
							CallbackFunction jsonCallback) {
						if(!JsAuth.checkAuth("getLocalImgData", jsonCallback)){
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(data);

							String localId = jsonObj.optString("localId");
							String uploadpath = AppDirs.imageDir + localId;
							File file = new File(uploadpath);
							// The same existence and inside-imageDir checks as a single
							// uploadImage apply here.
							if(file.exists()==false || file.isFile()==false || !isInsideImageDir(file)){
								if (jsonCallback != null) {
									JSONObject result = new JSONObject();
									try {
										result.put("errMsg", "getLocalImgData:fail,localfile is not exist");
									} catch (JSONException e1) {
									}
									jsonCallback.onResult(result.toString());
									return;
								}
								return;
							}
							if(jsonCallback!=null) {
								// In the JSON text, the line breaks from Base64.DEFAULT appear as
								// the two characters backslash and n. The reply strips those and
								// then every remaining backslash before sending.
								JSONObject result = new JSONObject();
								try {
									result.put("errMsg","getLocalImgData:ok");
									result.put("localData","data:image/png;base64,"+toBase64Thumbnail(uploadpath));
								} catch (Exception e1) {
								}
								// 去掉JSON中的换行和转义符
								jsonCallback.onResult(result.toString().replace("\\n","").replace("\\",""));
							}
						} catch (JSONException e) {
							if (jsonCallback != null) {
								JSONObject result = new JSONObject();
								try {
									result.put("errMsg", "getLocalImgData:fail,"
											+ e.getMessage());
								} catch (JSONException e2) {
								}
								jsonCallback.onResult(result.toString());
							}
						}
					}
				});
	}
}
