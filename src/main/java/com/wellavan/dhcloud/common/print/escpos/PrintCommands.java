package com.wellavan.dhcloud.common.print.escpos;

/**
 * 打印命令类
 */
public class PrintCommands {

	// 打印机初始化命令
	public static byte[] initCommand = new byte[] { 0x1B, 0x40 };

	// 打印机换行命令
	public static byte[] lineFeed = new byte[] { 0x0A };

}
