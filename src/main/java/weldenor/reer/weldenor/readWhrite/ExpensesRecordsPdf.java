package weldenor.reer.weldenor.readWhrite;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws a landscape table of expenses: one row per entry in invoices, with category amounts taken
 * from the matching rows of items.
 */
public class ExpensesRecordsPdf {


    /**
     * These fields are static, so every instance shares them, and each createPDF call overwrites
     * them.
     */
    private static String garageName;
    private static String[][] expensesTotal;
    private static String [][] expenses ;

    /**
     * Reset by each createPDF, so every document is numbered from page 1.
     */
    private int pageNumber = 0;
    private BaseFont bfBold;
    private BaseFont bf;
    private BaseFont times;
    private double totalSum;
    private final DecimalFormat df = new DecimalFormat("0.00");    // Decimal format for digits after .


    /**
     * From the column positions, a row of invoices holds [0] ref, [1] date, [2] supplier, [3] paid by
     * and [4] total. A row of items holds [0] a key matched against the date, [1] category, [2]
     * description and [3] amount. If invoices is empty, no grid or total is drawn.
     */
    public void createPDF(String pdfDir, String[][] invoices, String[][] items, String name, double total){
        garageName = name;
        expensesTotal = invoices;
        expenses = items;
        totalSum = total;
        pageNumber = 0;

        // Rotated A4 is 842 by 595 points. The grid spans x 30 to 815.
        Document document = new Document(PageSize.A4.rotate());   // creating the object for document

        initializeFonts();

        PdfWriter pw = null;
        try {
            pw = PdfWriter.getInstance(document, new FileOutputStream(new File(pdfDir)));
            document.addAuthor("PGM");
            document.addCreationDate();
            document.addProducer();
            document.addCreator("PGM");
            document.addTitle("Expenses Summary");
            document.open();

            boolean beginPage = true;
            int y = 0;

            PdfContentByte cb = pw.getDirectContent();


            for(int i = 0; i < invoices.length; i++) {

                if (beginPage) {
                    generateLayout(cb);
                    generateHeader(cb);


                    // The first row's baseline sits 12 points below the heading line at 480.
                    y = 468;

                    beginPage = false;
                }

                generateDetail(cb, i, y);

                cb.setLineWidth(0.1f);
                cb.moveTo(30,y-4);
                cb.lineTo(815, y-4);
                cb.stroke();

                // Rows are 15 points apart. Baselines run 468, 453 and so on down to 93, so a page
                // holds 26 rows before y reaches 78.
                y = y - 15;

                // No page is begun after the last row, so the total stays under the grid.
                if (y<85 && i < invoices.length - 1){         // condition to start the new page
                    printPageNumber(cb);
                    document.newPage();
                    beginPage = true;
                }

                // printing the total sum
                if (i==invoices.length-1){
                    total(cb);
                }


            }
            printPageNumber(cb);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the document also closes the file, after a failure as well.
            document.close();
            if (pw != null)
                pw.close();
        }
    }


    /*
            initializing fonts
     */
    private void initializeFonts() {
        try {
            bfBold = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, false);
            bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
            times = BaseFont.createFont(BaseFont.TIMES_BOLD, BaseFont.CP1252, false);       //Times-Bold

        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /*
              creating layout of primary (square) and secondary (line) divider
     */
    private void generateLayout(PdfContentByte cb) {

        try {
            cb.setLineWidth(2f); // Primary  (big square)

            // The box runs from 70 to 528 in height. The line at 480 separates the heading band
            // from the rows.
            cb.rectangle(30, 70, 785, 458);    // setting the primary (first) rectangle
            cb.moveTo(30, 480);
            cb.lineTo(815, 480);
            cb.stroke();

            cb.setLineWidth(1f); // Secondary  (lines)

            /* vertical lines */
            cb.moveTo(95, 70);
            cb.lineTo(95, 528);

            cb.moveTo(235, 70);
            cb.lineTo(235, 528);

            cb.moveTo(395, 70);
            cb.lineTo(395, 528);

            cb.moveTo(425, 70);
            cb.lineTo(425, 528);

            cb.moveTo(485, 70);
            cb.lineTo(485, 528);

            cb.moveTo(535, 70);
            cb.lineTo(535, 528);

            cb.moveTo(575, 70);
            cb.lineTo(575, 528);

            cb.moveTo(615, 70);
            cb.lineTo(615, 528);

            cb.moveTo(655, 70);
            cb.lineTo(655, 528);

            cb.moveTo(695, 70);
            cb.lineTo(695, 528);

            cb.moveTo(735, 70);
            cb.lineTo(735, 528);

            cb.moveTo(775, 70);
            cb.lineTo(775, 528);


            cb.stroke();


            /* headings for columns */
            createHeadings(cb,50,500, "Date", times, 12);
            createHeadings(cb,135,500, "Supplier", times, 12);
            createHeadings(cb,275,500, "Description", times, 12);
            createHeadings(cb,400,500, "Ref", times, 12);
            createHeadings(cb,435,500, "Paid by", times, 12);
            createHeadings(cb,495,500, "Total", times, 12);
            createHeadings(cb,537,500, "Material", times, 10);
            createHeadings(cb,576,506, "Travel &", times, 10);
            createHeadings(cb,578,494, "Subsist.", times, 10);
            createHeadings(cb,620,512, "Motor", times, 10);
            createHeadings(cb,617,500, "Running", times, 10);
            createHeadings(cb,624,488, "Cost", times, 10);
            createHeadings(cb,660,500, "Advert", times, 10);
            createHeadings(cb,701,512, "Print,", times, 10);
            createHeadings(cb,699,500, "Post &", times, 10);
            createHeadings(cb,696,488, "Stationa.", times, 10);
            createHeadings(cb,738,500, "Insuran.", times, 10);
            createHeadings(cb,780,500, "Sundry", times, 10);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*
            creating headings
     */
    private void createHeadings(PdfContentByte cb, float x, float y, String text, BaseFont font, int size) {
        cb.beginText();
        cb.setFontAndSize(font, size);
        cb.setTextMatrix(x, y);
        cb.showText(text.trim());
        cb.endText();
    }


    /*
       creating Header
*/
    private void generateHeader(PdfContentByte cb) {

        try {
            createHeadings(cb,50,560,garageName,times,14);
            createHeadings(cb,50,545,"Summary of Purchase Invoices",bf,12);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /*
               creating the content of table
     */
    private void generateDetail(PdfContentByte cb, int index, int y) {

        double itemCost;


        try {
                // A total that is not a number prints as 0.00.
                itemCost = Double.parseDouble(expensesTotal[index][4]);
        } catch (NumberFormatException e) {
                 itemCost = 0;
                e.printStackTrace();

        }


        try {
            createContent(cb, 62 ,y, expensesTotal[index][1], PdfContentByte.ALIGN_CENTER);
            createContent(cb, 100, y, expensesTotal[index][2], PdfContentByte.ALIGN_LEFT);
            createContent(cb, 410, y, expensesTotal[index][0], PdfContentByte.ALIGN_CENTER);
            createContent(cb, 455, y, expensesTotal[index][3], PdfContentByte.ALIGN_CENTER);
            createContent(cb,510,y,df.format(itemCost),Element.ALIGN_CENTER);      // creating the item price

        } catch (Exception e) {
            e.printStackTrace();
        }

        /* creating the description column and the category columns */
        try {

            StringBuilder sb = new StringBuilder();
            Map<Integer, Double> sums = new HashMap<>();   // each category column's sum, by its x
            for (String[] expens : expenses) {
                // Every expense with the same key is merged into this row. An expense whose
                // category has no column still goes into the description.
                if (expens[0].equals(expensesTotal[index][1])){
                    sb.append(expens[2]);
                    sb.append(", ");

                    // The labels must match exactly, including the leading space and the trailing
                    // space on the stationery label.
                    switch (expens[1]){          // assigning the different columns depending on category
                        case " Materials":
                            sums.merge(555, Double.parseDouble(expens[3]), Double::sum);
                            break;
                        case " Travel & Subsistence":
                            sums.merge(595, Double.parseDouble(expens[3]), Double::sum);
                            break;
                        case " Motor Running Cost":
                            sums.merge(635, Double.parseDouble(expens[3]), Double::sum);
                            break;
                        case " Advertising":
                            sums.merge(675, Double.parseDouble(expens[3]), Double::sum);
                            break;
                        case " Print Post & Stationary ":
                            sums.merge(715, Double.parseDouble(expens[3]), Double::sum);
                            break;
                        case " Insurance":
                            sums.merge(755, Double.parseDouble(expens[3]), Double::sum);
                            break;
                        case " Sundry":
                            sums.merge(795, Double.parseDouble(expens[3]), Double::sum);
                            break;
                        default:
                            break;
                    }
                }
            }
            for (Map.Entry<Integer, Double> sum : sums.entrySet()) {
                createContent(cb, sum.getKey(), y, df.format(sum.getValue()), Element.ALIGN_CENTER);
            }



            // Removes the final ", ". When nothing matched, the builder is empty, delete throws,
            // and the catch skips the description cell.
            sb.delete(sb.length() - 2, sb.length());
            createContent(cb, 240 , y, sb.toString(), PdfContentByte.ALIGN_LEFT);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*
            creating the content for each column and each row
     */
    private void createContent(PdfContentByte cb, float x, float y, String text, int align) {
        cb.beginText();
        cb.setFontAndSize(bf, 10);
        cb.showTextAligned(align, text.trim(), x, y, 0);
        cb.endText();
    }


    /*
    printing the page number
     */
    private void printPageNumber(PdfContentByte cb) {
        cb.beginText();
        cb.setFontAndSize(bfBold, 8);
        // The number is placed at y 20, below the grid box, so it does not overlap the rows.
        cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, "Page No. " + (pageNumber + 1), 780, 20, 0);
        cb.endText();
        pageNumber++;
    }


    /*
        creating the grand total sum
     */
    private void total(PdfContentByte cb) {
        cb.setLineWidth(2f);

        // The box matches the Total column edges, 485 to 535. The sum is right-aligned at 534,
        // just inside the box.
        cb.rectangle(485, 48, 50, 18);
        cb.stroke();

        createHeadings(cb, 440, 51 , "Total :", times, 14);
        createContent(cb,534,54,df.format(totalSum), PdfContentByte.ALIGN_RIGHT);
    }

}
