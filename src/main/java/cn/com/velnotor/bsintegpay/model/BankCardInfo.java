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
	 * Returns false only for null input, otherwise null. The first missing key throws and leaves
	 * that field and the later ones unset.
	 */
	public Boolean parse(JSONObject json) {
		if (json == null) {
			return false;
		}
		
		try {
			LogUtil.log("...........");
			bankCode = json.getString("bankCode");
			cardId = json.getString("cardId");
			cardNum = json.getString("cardNum");
			cardType = json.getString("cardType");
			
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
