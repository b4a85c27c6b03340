/*
 * Holds one message exchanged between the web page and native code. A request carries handlerName,
 * data and callbackId, and a reply carries responseId and responseData. toJson writes these five
 * fields into a JSON object string. parseList reads the same keys from a JSON array string back
 * into BridgeMessage objects.
 */
package com.wellavan.dhcloud.jsbridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页端与本地通信的消息类
 */
public class BridgeMessage {
    /** 使网页端调用后续处理的的 ID */
    private String callbackId;
    /** 将要处理的数据信息 */
    private String data;
    /** 处理数据的方法名 */
    private String handlerName;
    /** 调用后续处理后的回调数据 */
    private String responseData;
    /** 调用后续处理后的回调 ID */
    private String responseId;

    /**
     * @return the callbackId
     */
    public String getCallbackId() {
        return callbackId;
    }

    /**
     * @return the data
     */
    public String getData() {
        return data;
    }

    /**
     * @return the handlerName
     */
    public String getHandlerName() {
        return handlerName;
    }

    /**
     * @return the responseData
     */
    public String getResponseData() {
        return responseData;
    }

    /**
     * @return the responseId
     */
    public String getResponseId() {
        return responseId;
    }

    /**
     * @return this message's json string
     */
    public String toJson()
    {
        // org.json's put removes the key when given a null value, so unset fields are left out of
        // the output rather than written as null.
        JSONObject jo = new JSONObject();

        try {
            jo.put("callbackId", getCallbackId());
            jo.put("data", getData());
            jo.put("handlerName", getHandlerName());
            jo.put("responseData", getResponseData());
            jo.put("responseId", getResponseId());
        } catch (JSONException e) {
            e.printStackTrace();
            // Setting jo to null makes toJson return null instead of partial JSON, so callers must
            // be ready for a null result.
            jo = null;
        }

        return (jo != null) ? jo.toString() : null;
    }

    /**
     * @param callbackId
     *            the callbackId to set
     */
    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * @param handlerName
     *            the handlerName to set
     */
    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /**
     * @param responseData
     *            the responseData to set
     */
    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    /**
     * @param responseId
     *            the responseId to set
     */
    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    /**
     * 将 JSON 数组解析为消息列表，解析失败时返回已解析的部分
     */
    public static List<BridgeMessage> parseList(String messageListJson) {
        // The list is created before parsing, so input that fails to parse gives an empty list,
        // never null.
        List<BridgeMessage> messageList = new ArrayList<>();

        try {
            // Input that is not a JSON array throws here, and an empty list is returned.
            JSONArray jsonArray = new JSONArray(messageListJson);
            for (int i = 0, size = jsonArray.length(); i < size; ++i) {
                BridgeMessage message = new BridgeMessage();
                // If an element is not an object, getJSONObject throws and parsing stops with the
                // earlier messages kept; for example "[{\"data\":\"a\"}, 5]" yields one message
                // whose data is "a".
                JSONObject jo = jsonArray.getJSONObject(i);

                // Each key is checked with has() first, so absent keys become null fields instead
                // of throwing.
                message.setHandlerName(jo.has("handlerName") ? jo
                        .getString("handlerName") : null);
                message.setCallbackId(jo.has("callbackId") ? jo
                        .getString("callbackId") : null);
                message.setResponseData(jo.has("responseData") ? jo
                        .getString("responseData") : null);
                message.setResponseId(jo.has("responseId") ? jo
                        .getString("responseId") : null);
                message.setData(jo.has("data") ? jo.getString("data") : null);

                messageList.add(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageList;
    }
}
