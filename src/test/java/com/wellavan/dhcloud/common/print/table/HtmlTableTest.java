/*
 * Checks how HtmlTable lays out a table's rows, cells and paragraphs as fixed-width print lines.
 * lines() wraps the given rows in a table of the given width, parses it and collects each printed
 * row as text. Every expected string is built from padding counts worked out from the cell widths.
 * The cases cover column widths, the equals-sign marker row, colspan, alignment, rule cells,
 * wrapping by GBK byte length, and narrow or missing table widths.
 */
package com.wellavan.dhcloud.common.print.table;

import static org.junit.Assert.assertEquals;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Line layout of a bill table. With table width 480 and the default 48 characters per line one
 * character column is 10 width units, so a cell of width 100 is 10 columns; a CJK character takes
 * two columns (its GBK byte length).
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlTableTest {

    /**
     * Each item that buildPrintLines returns stands for one row, and its toString gives that row's
     * text, including any wrapped lines.
     */
    private static List<String> lines(String tableWidth, String rowsHtml) {
        HtmlTable table = HtmlTable.parse(Jsoup.parse(
                "<table width=\"" + tableWidth + "\">" + rowsHtml + "</table>"));
        List<String> lines = new ArrayList<>();
        for (Object item : table.buildPrintLines()) {
            lines.add(item.toString());
        }
        return lines;
    }

    private static String spaces(int n) {
        // A new char array is filled with '\0', so replacing that character yields n spaces; an n
        // of zero gives an empty string.
        return new String(new char[n]).replace('\0', ' ');
    }

    @Test
    public void cellWidthsSetColumnsAndEachRowIsOneLine() {
        List<String> out = lines("480",
                "<tr><td width=\"100\"><p>ab</p></td><td width=\"200\"><p>cd</p></td></tr>"
                        + "<tr><td><p>x</p></td></tr>");
        assertEquals(2, out.size());
        // 10 and 20 columns; rows end with a newline except the last
        assertEquals("ab" + spaces(8) + "cd" + spaces(18) + "\n", out.get(0));
        // a cell without its own width takes the whole table width: 48 columns
        assertEquals("x" + spaces(47), out.get(1));
    }

    @Test
    public void firstRowOfEqualsSignsSetsCharactersPerLine() {
        List<String> out = lines("240",
                "<tr><td><p>========================</p></td></tr>"
                        + "<tr><td><p>ab</p></td></tr>");
        // the 24 '=' marker prints nothing but its row break; the next row is 24 columns, not 48
        assertEquals(2, out.size());
        // Table width 240 over 24 characters again makes a column 10 units wide, and the cell
        // without a width takes all 24 columns.
        assertEquals("\n", out.get(0));
        assertEquals("ab" + spaces(22), out.get(1));
    }

    @Test
    public void colspanSharesTableWidthForCellsOfWidthZero() {
        // With widths of zero, colspans 1 and 3 split the 48 columns: 12 for a, padded by 11, and
        // 36 for b, padded by 35.
        List<String> out = lines("480",
                "<tr><td width=\"0\" colspan=\"1\"><p>a</p></td>"
                        + "<td width=\"0\" colspan=\"3\"><p>b</p></td></tr>");
        // 1/4 and 3/4 of 48 columns
        assertEquals("a" + spaces(11) + "b" + spaces(35), out.get(0));
    }

    @Test
    public void alignmentPadsLeftRightOrBothSides() {
        // Each cell is 10 columns and abc takes 3: left alignment puts 7 spaces after it, centre
        // puts 3 before and 4 after, and right puts 7 before. 一二 takes 4 columns, leaving 6 to
        // split 3 and 3, or to place all before it.
        List<String> out = lines("480",
                "<tr><td width=\"100\"><p>abc</p></td>"
                        + "<td width=\"100\"><p align=\"center\">abc</p></td>"
                        + "<td width=\"100\"><p align=\"right\">abc</p></td></tr>"
                        + "<tr><td width=\"100\"><p align=\"center\">一二</p></td>"
                        + "<td width=\"100\"><p align=\"right\">一二</p></td></tr>");
        // centre puts the odd space on the right
        assertEquals("abc" + spaces(7) + spaces(3) + "abc" + spaces(4) + spaces(7) + "abc" + "\n",
                out.get(0));
        // CJK characters count two columns each
        assertEquals(spaces(3) + "一二" + spaces(3) + spaces(6) + "一二", out.get(1));
    }

    @Test
    public void cellOfDashesOrEqualsSignsBecomesARuleAcrossItsColumns() {
        List<String> out = lines("480",
                "<tr><td width=\"100\"><p>--</p></td><td width=\"50\"><p>ab</p></td></tr>"
                        + "<tr><td width=\"100\"><p>=-=</p></td></tr>");
        // Width 50 is 5 columns, so ab is padded by 3, while the dash cell fills all 10 of its
        // columns.
        assertEquals("----------" + "ab" + spaces(3) + "\n", out.get(0));
        // the first character is repeated
        assertEquals("==========", out.get(1));
    }

    @Test
    public void longTextWrapsAtTheColumnWidthInGbkBytes() {
        // 名称 is 4 bytes in a 6-column cell, padded by 2. The 14 bytes of the next cell break after
        // 10, and 六七 continues indented 6, padded to 10. In the second row, ab plus four CJK
        // characters is 10 bytes, leaving 五 and 8 spaces. The right-aligned continuation has no
        // cell before it, so its 6 spaces are all padding. The 16 ASCII letters break after 9,
        // leaving 7 letters plus 3 spaces.
        List<String> out = lines("480",
                "<tr><td width=\"60\"><p>名称</p></td><td width=\"100\"><p>一二三四五六七</p></td></tr>"
                        + "<tr><td width=\"100\"><p>ab一二三四五</p></td></tr>"
                        + "<tr><td width=\"100\"><p align=\"right\">一二三四五六七</p></td></tr>"
                        + "<tr><td width=\"100\"><p>abcdefghijklmnop</p></td></tr>");
        // 5 CJK characters fill 10 columns; the continuation line is indented by the cells before
        assertEquals("名称  " + "一二三四五\n" + spaces(6) + "六七" + spaces(6) + "\n", out.get(0));
        assertEquals("ab一二三四\n" + "五" + spaces(8) + "\n", out.get(1));
        // right alignment pads the last piece on its left
        assertEquals("一二三四五\n" + spaces(6) + "六七" + "\n", out.get(2));
        // plain ASCII stops one short of the width
        assertEquals("abcdefghi\n" + "jklmnop" + spaces(3), out.get(3));
    }

    @Test
    public void narrowOrMissingTableWidthStillGivesColumns() {
        // 24 units over 48 characters: half a unit each, so the whole table is 48 columns
        assertEquals("ab" + spaces(46), lines("24", "<tr><td><p>ab</p></td></tr>").get(0));
        // no table width: widths count characters
        List<String> out = lines("", "<tr><td><p>x</p></td></tr><tr><td width=\"10\"><p>y</p></td></tr>");
        // Without a table width, a cell with no width of its own still spans 48 columns, and a
        // width of 10 gives 10 columns.
        assertEquals("x" + spaces(47) + "\n", out.get(0));
        assertEquals("y" + spaces(9), out.get(1));
    }

    @Test
    public void oneColumnCellWrapsEveryCharacterAndKeepsThemAll() {
        // width 10 of 480 is one column
        assertEquals("1\n1", lines("480", "<tr><td width=\"10\"><p>11</p></td></tr>").get(0));
        // Right alignment gives the same result, since each one-character piece already fills its
        // single column.
        assertEquals("1\n1", lines("480", "<tr><td width=\"10\"><p align=\"right\">11</p></td></tr>").get(0));
    }
}
