/*
 * Draws a landscape A4 PDF that lists one table row per record and totals the amount column, using
 * iText direct content at absolute coordinates. createPDF stores the rows and garage name in
 * static fields and resets the total and page count. For each row it draws the page frame and
 * title when a page begins, then prints the row through generateDetail, which also adds the row's
 * amount to sum, and rules a thin line under it. A new page begins once the cursor drops below 85,
 * and after the last row the total box is drawn under the amount column.
 */
package weldenor.reer.weldenor.readWhrite;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class ServiceRecordsPdf {


    private  int pageNumber=0;
    private  BaseFont bfBold, bf, times;
    private final DecimalFormat df= new DecimalFormat("0.00");
    /**
     * Static like garageName, so these hold the data of the latest createPDF call across all
     * instances; each row needs at least 28 entries, since indices up to 27 are read.
     */
    private static String[][] items;
    private static String garageName;

    /**
     * Reset by each createPDF, so a second document totals only its own rows.
     */
    private double sum ;

    private void createContent(PdfContentByte cb, float x, float y, String text, int align) {
        cb.beginText();
        cb.setFontAndSize(bf, 10);
        cb.showTextAligned(align, text.trim(), x, y, 0);
        cb.endText();
    }

    private void createHeadings(PdfContentByte cb, float x, float y, String text, BaseFont bf, int size){
        cb.beginText();
        cb.setFontAndSize(bf, size);
        cb.setTextMatrix(x, y);
        cb.showText(text.trim());
        cb.endText();
    }

    public void createPDF(String pdfDir,String[][]itemsArray,String garageName){

        ServiceRecordsPdf.garageName = garageName;
        ServiceRecordsPdf.items = itemsArray;
        sum = 0;
        pageNumber = 0;

        //Create ource document
        Document document = new Document(PageSize.A4.rotate());

        // Called outside the try, but initializeFonts catches its own font errors.
        initializeFonts();

        PdfWriter writer = null;
        try {
            writer = PdfWriter.getInstance(document, new FileOutputStream(new File(pdfDir)));

            document.addAuthor("PGM");
            document.addCreationDate();
            document.addProducer();
            document.addCreator("PGM");
            document.addTitle("SalesSummary");

            //open the document
            document.open();

            PdfContentByte cb = writer.getDirectContent();

            boolean beginPage = true;
            int y = 0;

            for (int i=0;i<items.length;i++) {
                if (beginPage) {
                    beginPage = false;
                    // Rows step down by 15 from 490 to 85, 28 rows per page; after the row at 85,
                    // y is 70, the table's bottom edge, and the page breaks.
                    y = 490;
                    generateLayout(cb);
                    generateHeader(cb);
                }
                generateDetail(cb, i, y);
                // A 0.1-point rule 4 points under each row's baseline, spanning the table width.
                cb.setLineWidth(0.1f);
                cb.moveTo(50, y-4);
                cb.lineTo(780, y-4);
                cb.stroke();
                y = y - 15;
                // No page is begun after the last row, so the total stays under the table.
                if (y < 85 && i < items.length - 1) {
                    printPageNumber(cb);
                    document.newPage();
                    beginPage = true;
                }
                // Reached once, on the last row's page; an empty list skips the loop, so no layout
                // or total is drawn and only the page number is printed.
                if(i==items.length-1){
                   total(cb);
                }
            }

            // Numbers the final page; earlier pages are numbered just before each newPage.
            printPageNumber(cb);
        } catch (Exception dex) {
            dex.printStackTrace();
        } finally {
            // Closing the document also closes the file, after a failure as well.
            document.close();
            if (writer != null)
                writer.close();
        }
    }

    private void generateDetail(PdfContentByte cb , int i, int y){
        try {
            // Column 26 is the amount; a value that is not a number adds nothing, e.g. amounts
            // "10.5" and "abc" sum to 10.5 while "abc" is still printed as text.
            sum+=Double.parseDouble(items[i][26]);
        }catch (NumberFormatException e){
            sum+=0;
        }

        // Joins columns 1, 8, 9 and 7 into one cell, e.g. values A, B, C, D give "A  |  B C  |
        // D".
        String details = items[i][1]+"  |  "+items[i][8]+" "+items[i][9]+"  |  "+items[i][7];
        try {
            // Each x sits in a generateLayout column: date centred at 85 in 50..120, details left
            // from 125, ref centred at 475 in 450..500, method at 542 in 500..585, amount
            // right-aligned at 635 before 640, comments centred at 710.
            createContent(cb,85, y, items[i][17], PdfContentByte.ALIGN_CENTER);
            createContent(cb,125, y, details, PdfContentByte.ALIGN_LEFT);
            createContent(cb,475, y, items[i][0], PdfContentByte.ALIGN_CENTER);
            createContent(cb,542, y, items[i][25], PdfContentByte.ALIGN_CENTER);
            createContent(cb,635, y, items[i][26], PdfContentByte.ALIGN_RIGHT);
            createContent(cb,710, y, items[i][27], PdfContentByte.ALIGN_CENTER);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void generateHeader(PdfContentByte cb){
        try {
            createHeadings(cb, 50, 560,garageName, times, 14);
            createHeadings(cb, 50, 545,"Summary of Sales Invoices", bf, 12);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateLayout(PdfContentByte cb) {
        try {


            // Define the main column Area
            cb.setLineWidth(2);
            // Frame 50..780 by 70..528 on the rotated page, which is 842 wide; the line at 505
            // closes the heading row.
            cb.rectangle(50, 70, 730, 458);
            cb.moveTo(50,505);
            cb.lineTo(780, 505);
            cb.stroke();

            cb.setLineWidth(1);

            // Define the  column Area
            cb.moveTo(120, 70);
            cb.lineTo(120, 528);

            cb.moveTo(450, 70);
            cb.lineTo(450, 528);

            cb.moveTo(500, 70);
            cb.lineTo(500, 528);

            cb.moveTo(585, 70);
            cb.lineTo(585, 528);

            cb.moveTo(640, 70);
            cb.lineTo(640, 528);

            cb.stroke();

            // Item table Headers
            createHeadings(cb, 72,512,"Date",times,12);
            createHeadings(cb,270,512,"Details",times,12);
            createHeadings(cb,465,512,"Ref",times,12);
            createHeadings(cb,510,512,"Rec. Method",times,12);
            createHeadings(cb,590,512,"Amount",times,12);
            createHeadings(cb,678,512,"Comments",times,12);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeFonts() {
        try {
            bfBold = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, false);
            bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
            times = BaseFont.createFont(BaseFont.TIMES_BOLD,BaseFont.CP1252, false);

        } catch (DocumentException | IOException e) {
            e.printStackTrace();
        }
    }

    private void printPageNumber(PdfContentByte cb) {
        cb.beginText();
        cb.setFontAndSize(bfBold, 8);
        // The right edge is at 780, in line with the table's right side.
        cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, "Page No. " + (pageNumber + 1), 780, 20, 0);
        cb.endText();
        pageNumber++;
    }

    private void total(PdfContentByte cb){

        cb.setLineWidth(2);
        // Box 585..640 by 48..66, directly under the Amount column and below the table's bottom at
        // 70.
        cb.rectangle(585, 48, 55, 18);
        cb.stroke();

        createHeadings(cb, 537,51,"Total :",times,14);
        // sum formatted to two decimals, e.g. 10.5 plus 4.25 prints 14.75.
        createContent(cb, 636,53, df.format(sum), PdfContentByte.ALIGN_RIGHT);
    }
}
