/*
 * Holds a photo's local path and the URL used to display it; setLabel accepts a value and discards
 * it.
 */
package com.wellavan.dhcloud.module.h5.photo;

/**
 * 图片实体类
 * 
 */
public class Photo {
	private String path;
	private String url;

	public void setLabel(String label) {
		// 标签不保存
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
