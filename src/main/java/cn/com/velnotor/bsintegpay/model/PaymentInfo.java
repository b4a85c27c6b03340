/*
 * Parses a payment JSON object into amounts, a payee, a deal token and a card list. parse reads
 * three top-level strings, then sorts each "payments" entry into fields by its orderType, then
 * parses each "kjCards" entry into a BankCardInfo. A missing key makes org.json throw
 * JSONException, which is printed and stops parsing, leaving every later field null.
 */
package cn.com.velnotor.bsintegpay.model;

import cn.com.velnotor.bsintegpay.util.BaseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfo extends BaseResult {
	private String accounts; // 微信支付金额
	private String wxFeeAmount; // 微信手续费
	private String bbPayAmount; // BB支付金额
	private String bbFeeAmount; // BB手续费
	private String debitPayAmount; // 借记卡支付金额
	private String kjFeeAmount; // 快捷支付手续费
	private String creditPayAmount; // 信用卡支付额
	private String payee;
	private String wxFeeAmountAlt;
	private String dealToken;
	private ArrayList<BankCardInfo> kjCards; // 银行卡列表

	/**
	 * Returns false for null input and null otherwise, finished or not. A missing "dealToken"
	 * leaves payments unread and getKjCards null, since the list is only created once "kjCards" is
	 * found.
	 */
	public Boolean parse(JSONObject json) {
		if (json == null) {
			return false;
		}

		try {
			payee = json.getString("payee");
			wxFeeAmountAlt = json.getString("accounts");
			dealToken = json.getString("dealToken");
			JSONArray arr = json.getJSONArray("payments");
			if (arr instanceof JSONArray) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					// orderType is compared by exact text; an entry without it makes get throw and
					// ends the loop, and a later entry of the same type overwrites an earlier one.
					if ("WX".equals(obj.get("orderType"))) {
						accounts = obj.getString("payAmount");
						wxFeeAmount = obj.getString("feeAmount");
					}

					if ("BB".equals(obj.get("orderType"))) {
						bbPayAmount = obj.getString("payAmount");
						bbFeeAmount = obj.getString("feeAmount");

					}

					if ("KJ".equals(obj.get("orderType"))) {
						// The value is read but not kept, so the key must still be present or
						// parsing stops.
						obj.getString("payAmount");
						kjFeeAmount = obj.getString("feeAmount");

					}

					if ("DEBIT".equals(obj.get("orderType"))) {
						debitPayAmount = obj.getString("payAmount");
						obj.getString("feeAmount");

					}

					if ("CREDIT".equals(obj.get("orderType"))) {
						creditPayAmount = obj.getString("payAmount");
						obj.getString("feeAmount");
					}
				}
			}

			JSONArray kjCardsArr = json.getJSONArray("kjCards");
			kjCards = new ArrayList<BankCardInfo>();
			if (kjCardsArr instanceof JSONArray) {

				for (int i = 0; i < kjCardsArr.length(); i++) {
					BankCardInfo subInfo = new BankCardInfo();
					subInfo.parse(kjCardsArr.getJSONObject(i));
					kjCards.add(subInfo);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getBbFeeAmount() {
		return bbFeeAmount;
	}

	public String getBbPayAmount() {
		return bbPayAmount;
	}

	public String getCreditPayAmount() {
		return creditPayAmount;
	}

	public String getDealToken() {
		return dealToken;
	}

	public String getDebitPayAmount() {
		return debitPayAmount;
	}

	public String getPayee() {
		return payee;
	}

	public String getKjFeeAmount() {
		return kjFeeAmount;
	}

	public String getWxFeeAmount() {
		return wxFeeAmount;
	}

	/**
	 * The WX entry's payAmount, kept in the field named accounts.
	 */
	public String getWxPayAmount() {
		return accounts;
	}

	public ArrayList<BankCardInfo> getKjCards() {
		return kjCards;
	}

	/**
	 * The top-level "accounts" value, kept in wxFeeAmountAlt.
	 */
	public String getAccounts() {
		return wxFeeAmountAlt;
	}
}
