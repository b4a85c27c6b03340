/*
 * Holds one print entry as text and a remark, each empty by default.
 */
package com.wellavan.dhcloud.common.print.escpos;

/**
 * 打印文本
 */
public class PrintData {

	public String text = "";
	public String remark = "";
}
