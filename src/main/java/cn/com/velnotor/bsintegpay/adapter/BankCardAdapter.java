/*
 * Turns a list of BankCardInfo into list rows. getCount reports the list size, and getView fills
 * one row per position: it inflates the bank_item layout or reuses a recycled row through a
 * ViewHolder kept in the row's tag. It then sets a logo chosen by exact bank code, the card number
 * decoded from Base64, and a card type label. The list is held by reference as given to the
 * constructor.
 */
package cn.com.velnotor.bsintegpay.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.velnotor.bsintegpay.DrawableIds;
import cn.com.velnotor.bsintegpay.LayoutRes;
import cn.com.velnotor.bsintegpay.ViewIds;
import cn.com.velnotor.bsintegpay.model.BankCardInfo;
import cn.com.velnotor.bsintegpay.util.LogUtil;

import java.util.ArrayList;

public class BankCardAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<BankCardInfo> mData; // 要展示的數據集合
	
	public BankCardAdapter(Context context, ArrayList<BankCardInfo> mData) {
		this.context = context;
		this.mData = mData;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, giving 0 rows.
		if (mData != null) {
			LogUtil.log("mData.size()" + mData.size());
			return mData.size();
		} else {
			return 0;
		}
		
	}

	/**
	 * getView reads mData by position itself and does not call getItem or getItemId.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The list passes null until it has a row to recycle; only then is the layout inflated and
		// its three views found once and kept in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(LayoutRes.bank_item, null);
			// The view with id bank_name is the logo image, cast to ImageView.
			holder.bankLogo = (ImageView) convertView.findViewById(ViewIds.bank_name);
			holder.cardEndNumber = (TextView) convertView.findViewById(ViewIds.bank_end_numb);
			holder.cardType = (TextView) convertView.findViewById(ViewIds.bank_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// org.json turns a JSON null into the text "null", so that text marks a missing value
		// here. Codes must match exactly; a code not listed shows no image, so a recycled row's
		// logo is cleared first.
		holder.bankLogo.setImageDrawable(null);
		if(!mData.get(position).getBankCode().equals("null")){
			
			// The chain compares the code against fixed strings one at a time and stops at the
			// first equal one, which sets one drawable.
			if (mData.get(position).getBankCode().equals("01020000")) {
				holder.bankLogo.setImageResource(DrawableIds.icbc_bank);
			}else if(mData.get(position).getBankCode().equals("01030000")){
				holder.bankLogo.setImageResource(DrawableIds.abc_bank);
			}else if(mData.get(position).getBankCode().equals("01050000")){
				holder.bankLogo.setImageResource(DrawableIds.ccb_bank);
			}else if(mData.get(position).getBankCode().equals("01040000")){
				holder.bankLogo.setImageResource(DrawableIds.bank_of_china);
			}else if(mData.get(position).getBankCode().equals("01000000")){
				holder.bankLogo.setImageResource(DrawableIds.bank_china_post);
			}else if(mData.get(position).getBankCode().equals("03080000")){
				holder.bankLogo.setImageResource(DrawableIds.cmb_bank);
			}else if(mData.get(position).getBankCode().equals("03030000")){
				holder.bankLogo.setImageResource(DrawableIds.bank_ceb);
			}else if(mData.get(position).getBankCode().equals("03060000")){
				holder.bankLogo.setImageResource(DrawableIds.cgb_bank);
			}else if(mData.get(position).getBankCode().equals("03040000")){
				holder.bankLogo.setImageResource(DrawableIds.bank_hb);
			}else if(mData.get(position).getBankCode().equals("03090000")){
				holder.bankLogo.setImageResource(DrawableIds.bank_cib);
			}else if(mData.get(position).getBankCode().equals("03020000")){
				holder.bankLogo.setImageResource(DrawableIds.bank_citic);
			}else if(mData.get(position).getBankCode().equals("03070000")){
				holder.bankLogo.setImageResource(DrawableIds.pingan_icon);
			}else if(mData.get(position).getBankCode().equals("03010000")){
				holder.bankLogo.setImageResource(DrawableIds.bc_bank);
			}else if(mData.get(position).getBankCode().equals("03100000")){
				holder.bankLogo.setImageResource(DrawableIds.spdb_bank);
			}else if(mData.get(position).getBankCode().equals("04470000")){
				holder.bankLogo.setImageResource(DrawableIds.lzb_logo);
			}else if(mData.get(position).getBankCode().equals("03050000")){
				holder.bankLogo.setImageResource(DrawableIds.bank_ms);
			}
		}
		//卡号为Base64编码，解码后显示
		if (mData.get(position).getCardNum().equals("null")) {
			holder.cardEndNumber.setText("");
		}else{
			String str = new String(Base64.decode(mData.get(position).getCardNum(), Base64.NO_WRAP));
			holder.cardEndNumber.setText(str);
		}
	
		LogUtil.log("type = " + mData.get(position).getCardType());
		
		// Only exactly "1" gives the 储蓄卡 label and "null" gives empty text; every other value,
		// such as "2" or "", falls to 信用卡.
		if (mData.get(position).getCardType().equals("null")) {
			holder.cardType.setText("");
		}else if (mData.get(position).getCardType().equals("1")) {
			holder.cardType.setText("储蓄卡");
		}else {
			holder.cardType.setText("信用卡");
		}
		
		return convertView;
	}

	/**
	 * Per-row cache of the three child views, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView bankLogo;
		TextView cardEndNumber;
		TextView cardType;
	}
}
