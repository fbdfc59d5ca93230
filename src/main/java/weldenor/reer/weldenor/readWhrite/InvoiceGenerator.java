/*
 * Draws an A4 invoice PDF of one or more pages straight onto the page canvas with iText, placing
 * every box, line and string at absolute coordinates in points from the bottom-left corner.
 * createPDF stores the vehicle, garage and date data in fields, then walks the item rows. At the
 * start of each page it draws the boxed layout, the garage header and footer, and the totals box,
 * then prints rows 15 points apart and starts a new page once the cursor falls below 155. The
 * helpers read the fonts that initializeFonts sets up and the fields createPDF fills, so they work
 * only inside a createPDF call.
 */
package weldenor.reer.weldenor.readWhrite;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class InvoiceGenerator extends AppCompatActivity {

     /**
      * Count of page numbers printed so far; printPageNumber shows it plus one.
      */
     private int pageNumber=0;
    /**
     * Helvetica bold, Helvetica and Times bold, all CP1252; they stay null until initializeFonts
     * assigns them.
     */
    private BaseFont bfBold, bf, times;
    /**
     * Static, so it is shared by all instances and holds the data of the most recent createPDF
     * call.
     */
    private static String[] vehicle;
    private String date;
    private String[] garageInfo;
    /**
     * Two fixed decimals, e.g. a rate of 12.5 prints as 12.50.
     */
    DecimalFormat df= new DecimalFormat("0.00");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Single-line text anchored at x by align (left edge, centre or right edge), in 10-point bf;
     * used for table cells and totals.
     */
    private void createContent(PdfContentByte cb, float x, float y, String text, int align) {
        cb.beginText();
        cb.setFontAndSize(bf, 10);
        cb.showTextAligned(align, text.trim(), x, y, 0);
        cb.endText();
    }

    /**
     * Left-anchored text in a font and size the caller chooses; the text matrix sets where the
     * baseline starts.
     */
    private void createHeadings(PdfContentByte cb, float x, float y, String text, BaseFont bf, int size){
        cb.beginText();
        cb.setFontAndSize(bf, size);
        cb.setTextMatrix(x, y);
        cb.showText(text.trim());
        cb.endText();
    }

    /**
     * vehicleData needs at least 25 entries (indices up to 24), gInfo at least 9 and each item row 5.
     * Any exception is only printed, and the document is still closed in finally.
     */
    public void createPDF(String pdfDir,String[] vehicleData,String[][] itemsArray,String[] gInfo,String invoiceDate){

        vehicle = vehicleData;
        date = invoiceDate;
        garageInfo = gInfo;
        pageNumber = 0;

        // With no items, one placeholder row is printed so the loop still runs once and the page
        // gets its layout, header and totals.
        if(itemsArray==null||itemsArray.length==0){
            itemsArray = new String[][]{{"------","0","0","0","0"}};
        }

        //Create ource document
        Document document = new Document(PageSize.A4 , 50, 50, 50, 50);

        PdfWriter writer = null;
        try{
            // Fonts must exist before any drawing helper runs; a font failure is only printed
            // inside initializeFonts.
            initializeFonts();
            writer = PdfWriter.getInstance(document, new FileOutputStream(new File(pdfDir)));

            document.addAuthor("PGM");
            document.addCreationDate();
            document.addProducer();
            document.addCreator("PGM");
            document.addTitle("Invoice");

            //open the document
            document.open();

            // Direct content draws at absolute coordinates, ignoring the 50-point margins given to
            // the Document.
            PdfContentByte cb = writer.getDirectContent();
            boolean beginPage = true;
            int y = 0;

            for (String[] item : itemsArray) {
                if (beginPage) {
                    beginPage = false;
                    // Rows start at 615, just below the heading rule at 630, and step down by 15:
                    // 615, 600, ... 165 makes 31 rows, after which y is 150 and the page breaks.
                    y = 615;
                    generateLayout(cb);
                    generateHeader(cb);
                    // The totals box is drawn on each page, not just the last, with the same
                    // vehicle[22..24] values.
                    total(cb);
                }
                generateDetail(cb, y, item);
                y = y - 15;
                // 155 keeps rows inside the table, whose bottom edge is at 150.
                if (y < 155) {
                    printPageNumber(cb);
                    document.newPage();
                    beginPage = true;
                }
            }
            // After a break at the last row, the number is on the page already and the new one
            // stays empty.
            if (!beginPage)
                printPageNumber(cb);
        } catch (Exception dex) {
            dex.printStackTrace();
        } finally  {
            document.close();
            if (writer != null)
                writer.close();
        }
    }

    private void generateDetail(PdfContentByte cb ,int y, String[] item){
        // Parsed before the try, so a non-numeric rate throws out to createPDF, whose catch ends
        // the loop and closes the document with the rows drawn so far.
        double rate = Double.parseDouble(item[2]);
        try {
            createContent(cb,50, y, item[0], PdfContentByte.ALIGN_LEFT);
            // The x positions sit inside generateLayout's columns: Qty centred at 420 between 400
            // and 440, Rate right-aligned at 475 against 480, VAT at 517 against 520, Net at 557
            // against 560.
            createContent(cb,420, y, item[1], PdfContentByte.ALIGN_CENTER);
            createContent(cb,475, y, df.format(rate), PdfContentByte.ALIGN_RIGHT);
            // An empty VAT value is written back into the caller's row as "0", so it prints as 0%.
            if(item[3].equals("")){
                item[3] = "0";
            }
            createContent(cb,517, y, item[3]+"%", PdfContentByte.ALIGN_RIGHT);
            createContent(cb,557, y, item[4], PdfContentByte.ALIGN_RIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateHeader(PdfContentByte cb){
        try {
            // garageInfo[0] is not printed; indices 1 to 8 fill the header block and the footer
            // line.
            createHeadings(cb, 40, 793,garageInfo[1], times, 14);
            createHeadings(cb,40, 772,garageInfo[2], bf, 10);
            createHeadings(cb,40, 760,garageInfo[3], bf, 10);
            createHeadings(cb,40, 748,garageInfo[4], bf, 10);
            createHeadings(cb,40, 736,garageInfo[5], bf, 10);
            createHeadings(cb,40, 724,"Post code : "+garageInfo[6], bf, 10);
            createHeadings(cb,40, 705,"Phone No.: "+" "+garageInfo[7], bf, 10);
            // The footer lines sit below the totals and vehicle boxes and are redrawn with the
            // header on each page.
            createHeadings(cb,35, 45,"THANK YOU FOR YOUR CUSTOM", bf, 10);
            createHeadings(cb,35, 30,"Title to the goods supplied remain with this company until payment for them has been satisfactorily received", bf, 8);
            createHeadings(cb,250, 20,garageInfo[8], bf, 8);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateLayout(PdfContentByte cb) {
        try {

            // Garage details
            cb.setLineWidth(2);
            // rectangle takes the lower-left corner, then width and height, so this box spans
            // 35..335 by 700..810.
            cb.rectangle(35, 700, 300, 110);
            // These lines run 2 points outside the bottom and right edges, doubling the box's edge
            // on those two sides.
            cb.moveTo(37, 698);
            cb.lineTo(337, 698);
            cb.moveTo(337, 697);
            cb.lineTo(337, 808);
            cb.stroke();

            // Reference
            cb.setLineWidth(0.5f);
            // The reference and customer outlines build one path, stroked together in 0.5 width
            // after the customer box.
            cb.rectangle(380, 782, 180, 28); // ref
            cb.moveTo(381,781);
            cb.lineTo(561,781);
            cb.moveTo(561, 781);
            cb.lineTo(561, 809);


            cb.rectangle(380, 700, 180, 68); // customer
            cb.moveTo(381,699);
            cb.lineTo(561,699);
            cb.moveTo(561, 700);
            cb.lineTo(561, 767);
            cb.stroke();

            // Invoice title
            createHeadings(cb, 417, 792,"**** Invoice ****", times, 14);

            // Customer
            createHeadings(cb, 390, 753,"Customer : "+vehicle[1], bf, 10);
            createHeadings(cb, 390, 738,"Phone No : "+vehicle[2], bf, 10);

            //Reference
            createHeadings(cb, 390, 723,"Invoice No: "+vehicle[0], bf, 10);
            createHeadings(cb, 390, 708,"Date         : "+date, bf, 10);

            // Define the main column Area
            cb.rectangle(35, 150, 525, 500);
            cb.moveTo(35, 630);
            cb.lineTo(560, 630);

            cb.moveTo(400, 150);
            cb.lineTo(400, 650);

            cb.moveTo(440, 150);
            cb.lineTo(440, 650);

            cb.moveTo(480, 150);
            cb.lineTo(480, 650);

            cb.moveTo(520, 150);
            cb.lineTo(520, 650);

            cb.stroke();

            // Item table Headers
            createHeadings(cb,180,635,"Parts / Labor",times,14);
            createHeadings(cb,410,635,"Qty",times,14);
            createHeadings(cb,448,635,"Rate",times,14);
            createHeadings(cb,488,635,"VAT",times,14);
            createHeadings(cb,530,635,"Net",times,14);

            //Vehicle information area
            cb.rectangle(35, 55, 260, 70);
            cb.stroke();

            // Vehicle fields come from fixed indices 7, 8, 16 and 14; indices 0 to 2 are printed
            // above and 22 to 24 in total.
            createHeadings(cb,40,110,"Vehicle reg.:   "+vehicle[7],bf,10);
            createHeadings(cb,40,95,"Make          :   "+vehicle[8],bf,10);
            createHeadings(cb,40,80,"VIN             :   "+vehicle[16],bf,10);
            createHeadings(cb,40,65,"Milage        :   "+vehicle[14],bf,10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeFonts() {
        try {
            bfBold = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, false);
            bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
            times = BaseFont.createFont(BaseFont.TIMES_BOLD,BaseFont.CP1252, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pageNumber is reset by each createPDF, so every invoice is numbered from page 1.
     */
    private void printPageNumber(PdfContentByte cb) {
        cb.beginText();
        cb.setFontAndSize(bfBold, 8);
        // Drawn at the bottom right, with x 570 as the right edge of the text.
        cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, "Page No. " + (pageNumber + 1), 570, 20, 0);
        cb.endText();
        pageNumber++;
    }

    private void total(PdfContentByte cb){
        cb.setLineWidth(2);
        // Totals box 400..560 by 55..145 under the last four columns, with a rule at 125 below its
        // title.
        cb.rectangle(400, 55, 160, 90);
        cb.moveTo(400, 125);
        cb.lineTo(560,125);
        cb.stroke();


        createHeadings(cb,407,130,"**** Invoice Totals ****",times,14);

        createHeadings(cb,404,110,"Sub Total : ",bf,10);
        createHeadings(cb,404,95,"Discount : ",bf,10);

        createHeadings(cb,404,60,"Total Value :",times,12);

        // The totals are printed as given, not computed from the items, right-aligned at 557.
        createContent(cb,557,110,vehicle[22], PdfContentByte.ALIGN_RIGHT);
        createContent(cb,557,95,vehicle[23], PdfContentByte.ALIGN_RIGHT);
        createContent(cb,557,60,vehicle[24], PdfContentByte.ALIGN_RIGHT);

    }
}
