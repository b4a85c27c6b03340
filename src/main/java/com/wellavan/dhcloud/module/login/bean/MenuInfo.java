/*
 * A serializable menu entry that also acts as a grid item: it holds the fields parsed for a menu
 * and draws its own icon and badge count into views handed to it by the grid. setCount and setIcon
 * read only this object's fields plus the application context, so they can be called in any order
 * once the fields are filled.
 */
package com.wellavan.dhcloud.module.login.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.main.view.PageGridView.GridItem;
import com.wellavan.dhcloudksffbm.R;

import java.io.Serializable;

public class MenuInfo implements GridItem, Serializable {

	private static final long serialVersionUID = 6934253367663453991L;

	private String icon;
	private String id;
	private String locm;
	private String maxver;
	private String minver;
	private String name;
	private String ops;
	private String url;
	private String va;
	public int count;	//菜单角标上显示的数量，超过99时显示为省略形式

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the same field as getName, which is the text the grid shows.
	 */
	@Override
	public String getItemName() {
		return name;
	}

	public String getLocm() {
		return locm;
	}

	public String getMaxver() {
		return maxver;
	}

	public String getMinver() {
		return minver;
	}

	public String getName() {
		return name;
	}

	public String getOps() {
		return ops;
	}

	public String getUrl() {
		return url;
	}

	public String getVa() {
		return va;
	}
	
	@Override
	public void setCount(TextView view) {
		// The badge view is tagged with the menu id, so code holding only the view can tell which
		// menu it belongs to.
		view.setTag(id);
		// Worked cases: count 0 or negative hides the badge, 5 shows "5", and 150 shows the
		// count_over_99 string.
		if(count > 0) {
			if(count > 99) {
				view.setText(BaseApplication.getContext().getString(R.string.count_over_99));
			} else {
				view.setText(String.valueOf(count));
			}
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void setIcon(ImageView imageView) {
		// Loads the icon from its URL with Glide, showing the menu_default drawable as a
		// placeholder while the load is in progress.
		GlideHelper.with(BaseApplication.getContext())
				.load(icon)
				.placeholder(ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.menu_default))
				.into(imageView);
	}

	@Override
	public void setItemView(View itemView) {
		
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocm(String locm) {
		this.locm = locm;
	}

	public void setMaxver(String maxver) {
		this.maxver = maxver;
	}

	public void setMinver(String minver) {
		this.minver = minver;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOps(String ops) {
		this.ops = ops;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVa(String va) {
		this.va = va;
	}


}
