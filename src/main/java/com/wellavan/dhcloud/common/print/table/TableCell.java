package com.wellavan.dhcloud.common.print.table;

/**
 * Holds one parsed cell: its alignment, text, data-URI image source, colspan and width. Strings
 * start empty and numbers start at 0, which HtmlTable treats as unset: an empty imageSrc marks a
 * text cell, and a width of 0 defers to colspan.
 */
public class TableCell {
	private String align = "";
	private String text = "";
	private String imageSrc = "";

	private int colSpan = 0;
	private int width = 0;

	public String getAlign() {
		return align;
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public int getWidth() {
		return width;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}
}
