package cn.com.velnotor.bsintegpay.model;

import cn.com.velnotor.bsintegpay.util.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amounts, fees and QR code data from one response, all kept as the strings received.
 */
public class YgArrivalInfo extends BaseResult {
	private String ygTotalFee; // 有供即到手续费合计
	private String overdueDate; // 二维码过期时间
	private String showContents; // 产品名称
	private String ygGoodsAmount; // 有供即到商品金额
	private String ygJxsFee; // 有供即到经销商手续费
	private String ygKsfFee; // 有供即到快收付手续费
	private String ygArrivalAmount; // 有供即到到账金额
	private String arrivalType; // 到账类型
	private String twoDimensionCode; // 二维码

	public YgArrivalInfo() {

	}

	/**
	 * Returns true once every key is read, else false. Keys are read in order, and the first
	 * missing one leaves it and all later fields null. For example, a missing "ygJxsFee" leaves
	 * ygJxsFee through ygGoodsAmount unset.
	 */
	public Boolean parse(JSONObject json) {
		if (json == null) {
			return false;
		}

		try {
			twoDimensionCode = json.getString("twoDimensionCode");
			overdueDate = json.getString("overdueDate");
			showContents = json.getString("showContents");
			ygJxsFee = json.getString("ygJxsFee");
			ygKsfFee = json.getString("ygKsfFee");
			ygArrivalAmount = json.getString("ygArrivalAmount");
			arrivalType = json.getString("arrivalType");
			ygTotalFee = json.getString("ygTotalFee");
			ygGoodsAmount = json.getString("ygGoodsAmount");
			return true;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	public String getOverdueDate() {
		return overdueDate;
	}

	public String getShowContents() {
		return showContents;
	}

	public String getTwoDimensionCode() {
		return twoDimensionCode;
	}

	public String getYgArrivalAmount() {
		return ygArrivalAmount;
	}

	public String getYgGoodsAmount() {
		return ygGoodsAmount;
	}

	public String getYgJxsFee() {
		return ygJxsFee;
	}

	public String getYgKsfFee() {
		return ygKsfFee;
	}

	public String getYgTotalFee() {
		return ygTotalFee;
	}

	public String getArrivalType() {
		return arrivalType;
	}

}
