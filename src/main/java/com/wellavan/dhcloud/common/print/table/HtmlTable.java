/*
 * Turns an HTML receipt table into print output. parse walks every tr and td of a jsoup document
 * into rows and cells. buildPrintLines then lays each row out as fixed-width text measured in GBK
 * bytes, so a CJK character takes two columns and an ASCII character takes one. The output list
 * mixes text builders, one per row, with Bitmaps for image cells. parse decodes images into the
 * static imageCache, keyed by their full src, and buildPrintLines only emits images it finds
 * there, so parse must run first. Nothing in this class removes cache entries.
 */
package com.wellavan.dhcloud.common.print.table;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class HtmlTable {

	ArrayList<TableRow> rows;
	public static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	public HtmlTable() {
		rows = new ArrayList<TableRow>();
	}

	/**
	 * Returns null when the document has no table or when anything throws, such as a width or
	 * colspan that is not an integer. Otherwise there is one row per tr in the whole document, not
	 * only in the first table.
	 */
	public static HtmlTable parse(Document doc) {
		HtmlTable table = new HtmlTable();
		try {
			Elements tables = doc.getElementsByTag("table");
			if (null == tables || tables.size() == 0) {
				return null;
			}
			// The width comes from the first table only and stays 0 when that table has none.
			int tablewidth = 0;
			String tablewidth_str = tables.first().attributes().get("width");
			if (null != tablewidth_str && tablewidth_str.length() > 0) {
				tablewidth = Integer.parseInt(tablewidth_str);
			}
			ArrayList<Element> trs = doc.getElementsByTag("tr");
			int lineChars = 0;
			for (int id = 0; id < trs.size(); id++) {
				Element tr = trs.get(id);
				TableRow row = new TableRow();
				row.tableWidth = tablewidth;
				// lineChars is still 0 while row 0 is built, so row 0 keeps the TableRow default
				// of 48 and only later rows take the measured count.
				if (lineChars > 0) {
					row.lineChars = lineChars;
				}
				// A table without a width measures its widths in characters, one unit each
				if (tablewidth <= 0) {
					row.tableWidth = (int) row.lineChars;
				}
				ArrayList<Element> tds = tr.getElementsByTag("td");
				for (Element td : tds) {
					TableCell tc = new TableCell();
					String cellwidth = td.attributes().get("width");
					String colSpan = td.attributes().get("colspan");
					// A cell without its own width takes the full table width. The stored width is
					// 0 only when the table has no width either, and that lets cellWidth fall back
					// to colspan.
					if (null != cellwidth && cellwidth.length() > 0) {
						tc.setWidth(Integer.parseInt(cellwidth));
					}
					else {
						tc.setWidth(tablewidth);
					}
					// colSpanSum adds up only the cells that declare a colspan.
					if (null != colSpan && colSpan.length() > 0) {
						tc.setColSpan(Integer.parseInt(colSpan));
						row.colSpanSum += tc.getColSpan();
					}
					Elements ps = td.getElementsByTag("p");
					// A first-row cell made only of '=' gives the character count per line for the following rows
					boolean hspage = id == 0;
					if (hspage) {
						if (!TextUtils.isEmpty(td.ownText())) {
							boolean f = true;
							char[] cs = td.ownText().toCharArray();
							for (char l : cs) {
								if (!String.valueOf(l).equals("=")) {
									f = false;
									break;
								}
							}
							if (f && td.ownText().length() > 0) {
								lineChars = td.ownText().length();
								// The ruler cell is skipped here, so it never becomes a cell of
								// row 0.
								continue;
							}
						}
						else if (ps.first() != null) {
							// When the cell has no direct text, its first p is checked for a ruler
							// in the same way.
							String l_txt = ps.first().text();
							String l_align = ps.first().attributes().get("align");
							if (null != l_txt) {
								boolean f = true;
								char[] cs = l_txt.toCharArray();
								for (char l : cs) {
									if (!String.valueOf(l).equals("=")) {
										f = false;
										break;
									}
								}
								if (f && l_txt.length() > 0) {
									lineChars = l_txt.length();
									continue;
								}
							}
						}
					}
					// With several p elements, the last one's text and align win. A cell with no p
					// keeps empty text and alignment.
					for (Element p : ps) {
						String text = p.text();
						String align = p.attributes().get("align");
						if (null != text) {
							// Replaces the yen sign with its full-width form.
							tc.setText(text.replaceAll("¥", "￥"));
						}
						if (null != align) {
							tc.setAlign(align);
						}
					}
					ArrayList<Element> imgs = td.getElementsByTag("img");
					for (Element imgElement : imgs) {
						String src = imgElement.attributes().get("src");
						// Only base64 data URIs are taken. A src that fails to decode keeps
						// imageSrc set but gets no cache entry, so buildPrintLines prints nothing
						// for that cell.
						if (null != src && (src.indexOf("data:") != -1) && (src.indexOf(";base64,") != -1)) {
							tc.setImageSrc(src);

							byte[] input = Base64.decode(tc.getImageSrc().substring(
									(tc.getImageSrc().indexOf(";base64,") + ";base64,".length())), Base64.DEFAULT);
							Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
							if (bitmap != null) {
								HtmlTable.imageCache.put(src, bitmap);
							}
						}
					}
					row.addCell(tc);
				}

				table.addRow(row);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}

		return table;
	}

	public void addRow(TableRow row) {
		rows.add(row);
	}

	/**
	 * Lays rows out in order, giving each cell columnCount columns and wrapping longer text inside
	 * its column. If anything throws, the stack trace is printed and the lines built so far are
	 * returned, and the row being built is lost.
	 */
	public LinkedList<Object> buildPrintLines() {
		LinkedList<Object> cachedLines = new LinkedList<Object>();
		SpannableStringBuilder sb = new SpannableStringBuilder();
		try {
			for (int i = 0; i < rows.size(); i++) {
				TableRow row = rows.get(i);
				// Example: a width of 384 over 48 characters gives 8 units per character. With no
				// table width, both values are the character count, so this is 1.
				double unitsPerChar = (double) row.tableWidth / row.lineChars;
				// 每一行的数据
				for (int j = 0; j < row.cells.size(); j++) {
					TableCell cell = row.cells.get(j);
					int count = columnCount(unitsPerChar, cellWidth(row, cell));
					boolean isPic = !TextUtils.isEmpty(cell.getImageSrc());
					if (isPic) {
						// Pending text is flushed first so the image falls between the row's text
						// before and after it, and the following cells start a new builder.
						if (sb.length() > 0) {
							cachedLines.add(sb);
							sb = new SpannableStringBuilder();
						}
						if (HtmlTable.imageCache.containsKey(cell.getImageSrc())) {
							cachedLines.add(HtmlTable.imageCache.get(cell.getImageSrc()));
						}
					}
					else {
						// Right-aligned text is padded on the left up to count columns. Longer
						// text is printed in full-width pieces, and only the last piece is
						// right-aligned.
						boolean alignRight = "right".equals(""+cell.getAlign());
						if(alignRight){
							// The length in GBK bytes is the number of printer columns the text
							// needs.
							int length = cell.getText().getBytes("GBK").length;
							if (length > count) {
								String oneText = cell.getText();
								StringBuilder sb2 = new StringBuilder();
								while (length > count) {
									// Finds a prefix that fits in count columns. It starts at half
									// (at least one character) and grows by half the remaining gap
									// while that gap is 2 or more. With count 10, ASCII text stops
									// at 9 characters and CJK text at 5.
									int id = Math.max(1, (int) Math.floor((double) count / 2d));
									String rowtext = oneText.substring(0, id);
									while (count - rowtext.getBytes("GBK").length >= 2) {
										id = id + (int) Math.floor((double) (count - rowtext.getBytes("GBK").length) / 2d);
										rowtext = oneText.substring(0, id);
									}
									sb.append(oneText.substring(0, id));
									sb.append("\n");
									// 非行末自动替换左部或放置空格
									for (int m = 0; m < j; m++) {
										TableCell prevstr = row.cells.get(m);
										int prevcount = columnCount(unitsPerChar, cellWidth(row, prevstr));
										for (int k = 0; k < prevcount; k++) {
											sb.append(" ");
										}
									}
									sb2.append(oneText.substring(0, id));
									oneText = oneText.substring(id);
									length = oneText.getBytes("GBK").length;
								}
								for (int k = 0; k < count - length; k++) {
									sb.append(" ");
								}
								// The last piece is the text left after the printed lines.
								sb.append(oneText);
							}
							else {
								for (int k = 0; k < count - length; k++) {
									sb.append(" ");
								}
								sb.append(cell.getText());
							}
						}
						else if ("center".equals(""+cell.getAlign())) {
							int length = cell.getText().getBytes("GBK").length;
							if (length > count) {
								String oneText = cell.getText();
								StringBuilder sb2 = new StringBuilder();
								while (length > count) {
									int id = Math.max(1, (int) Math.floor((double) count / 2d));
									String rowtext = oneText.substring(0, id);
									while (count - rowtext.getBytes("GBK").length >= 2) {
										id = id + (int) Math.floor((double) (count - rowtext.getBytes("GBK").length) / 2d);
										rowtext = oneText.substring(0, id);
									}
									sb.append(oneText.substring(0, id));
									sb.append("\n");
									// 非行末自动替换左部或放置空格
									for (int m = 0; m < j; m++) {
										TableCell prevstr = row.cells.get(m);
										int prevcount = columnCount(unitsPerChar, cellWidth(row, prevstr));
										for (int k = 0; k < prevcount; k++) {
											sb.append(" ");
										}
									}
									sb2.append(oneText.substring(0, id));
									oneText = oneText.substring(id);
									length = oneText.getBytes("GBK").length;
								}
								// Example: with count 10 and a remainder 3 columns wide, pad is 7,
								// split into 3 spaces on the left and 4 on the right.
								int pad = count - length;
								int padl = (int) Math.floor((double) pad / 2d);
								int padr = pad - padl;
								for (int k = 0; k < padl; k++) {
									sb.append(" ");
								}
								sb.append(oneText);
								for (int k = 0; k < padr; k++) {
									sb.append(" ");
								}
							}
							else {
								int pad = count - length;
								int padl = (int) Math.floor((double) pad / 2d);
								int padr = pad - padl;
								for (int k = 0; k < padl; k++) {
									sb.append(" ");
								}
								sb.append(cell.getText());
								for (int k = 0; k < padr; k++) {
									sb.append(" ");
								}
							}
						}
						else {
							// Text made only of '=' and '-' is a rule, and its first character is
							// repeated across the whole column, so '--' in 12 columns prints 12
							// dashes. Empty text fails this test and prints as count spaces.
							boolean f = cell.getText().toCharArray().length > 0;
							char[] cs = cell.getText().toCharArray();
							for (char k : cs) {
								if (!"=-".contains(String.valueOf(k))) {
									f = false;
									break;
								}
							}
							if (f) {
								for (int k = 0; k < count; k++) {
									sb.append(cell.getText().charAt(0));
								}
							}
							else {
								StringBuilder sb2 = new StringBuilder();
								int length = cell.getText().getBytes("GBK").length;
								String oneText = cell.getText();
								while (length > count) {
									int id = Math.max(1, (int) Math.floor((double) count / 2d));
									String rowtext = oneText.substring(0, id);
									while (count - rowtext.getBytes("GBK").length >= 2) {
										id = id + (int) Math.floor((double) (count - rowtext.getBytes("GBK").length) / 2d);
										rowtext = oneText.substring(0, id);
									}
									sb.append(oneText.substring(0, id));
									sb.append("\n");
									// 非行末自动替换左部或放置空格
									for (int m = 0; m < j; m++) {
										TableCell prevstr = row.cells.get(m);
										int prevcount = columnCount(unitsPerChar, cellWidth(row, prevstr));
										for (int k = 0; k < prevcount; k++) {
											sb.append(" ");
										}
									}
									sb2.append(oneText.substring(0, id));
									oneText = oneText.substring(id);
									length = oneText.getBytes("GBK").length;
								}
								sb.append(oneText);
								// Left-aligned text is padded on the right, and this loop adds
								// nothing when the text already fills count.
								for (int k = 0; k < count - oneText.getBytes("GBK").length; k++) {
									sb.append(" ");
								}
							}
						}
					}
				}// for j
				// Rows are separated by newlines, with none after the last one, and each row's
				// text becomes its own list entry.
				if (i != rows.size() - 1) {
					sb.append("\n");
				}
				if (sb.length() > 0) {
					cachedLines.add(sb);
					sb = new SpannableStringBuilder();
				}
			}// for i
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cachedLines;
	}

	/**
	 * A cell's own width wins. Colspan is used only when the width is 0, as the cell's share of
	 * colSpanSum, and with neither the cell spans the whole row. Example: width 0 and colspan 2
	 * out of a sum of 4 in a 48-wide row give 24.
	 */
	private double cellWidth(TableRow row, TableCell tc) {
		double cellwidth = row.tableWidth;
		if (tc.getWidth() > 0) {
			cellwidth = tc.getWidth();
		}
		else if (tc.getColSpan() > 0) {
			cellwidth = (double) (row.tableWidth) * ((double) tc.getColSpan() / (double) row.colSpanSum);
		}
		return cellwidth;
	}

	// Number of character columns a cell occupies; rounds up when the fractional part exceeds half the unit width
	private int columnCount(double unitsPerChar, double cellwidth) {
		// With 8 units per character, the fraction, which is always below 1, never exceeds 4, so
		// 100 / 8 = 12.5 gives 12. At 1 unit per character, 12.6 rounds up to 13.
		int count = 0;
		double c1 = ( cellwidth / unitsPerChar);
		double c2 = Math.floor(c1);
		count = (int) c2 + (  c1 - c2 > unitsPerChar / 2 ? 1 : 0);
		return count;
	}

}
