package cn.com.velnotor.bsintegpay.model;

import cn.com.velnotor.bsintegpay.util.BaseResult;
import cn.com.velnotor.bsintegpay.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the kjCards array in a payment response.
 */
public class BankCardInfo extends BaseResult{
	
	private String bankCode; //银行行号
	private String cardId;
	private String cardNum; // 银行卡号
	private String cardType; //卡类型
	
	/**
	 * Returns false only for null input, otherwise null. A missing key reads as "null", the text
	 * org.json gives a JSON null, which BankCardAdapter shows as an empty value.
	 */
	public Boolean parse(JSONObject json) {
		if (json == null) {
			return false;
		}
		
		try {
			LogUtil.log("...........");
			bankCode = json.has("bankCode") ? json.getString("bankCode") : "null";
			cardId = json.has("cardId") ? json.getString("cardId") : "null";
			cardNum = json.has("cardNum") ? json.getString("cardNum") : "null";
			cardType = json.has("cardType") ? json.getString("cardType") : "null";
			
			LogUtil.log("cardType=" + cardType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public String getCardId() {
		return cardId;
	}

	public String getCardNum() {
		return cardNum;
	}

	public String getCardType() {
		return cardType;
	}
	
	public String getBankCode() {
		return bankCode;
	}
}
