/*
 * Serializable holder for selected photo paths and a count; the count is set separately, not
 * derived from paths, and setNote discards its argument.
 */
package com.wellavan.dhcloud.module.h5.photo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 照片对象
 * 
 */
public class SelectedPhotos implements Serializable {
	private ArrayList<String> paths = new ArrayList<>();
	private int count;

	public void setNote(String note) {
		// 备注不保存
	}

	public ArrayList<String> getPaths() {
		return paths;
	}

	public int getCount() {
		return count;
	}

	public void setPaths(ArrayList<String> paths) {
		this.paths = paths;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
