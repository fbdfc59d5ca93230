package weldenor.reer.weldenor.readWhrite;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import weldenor.reer.weldenor.Home;

public class ReadWhrite  extends Activity {

    /**
     * The TreeSet keeps numbers sorted and without duplicates, so last() is the highest. It is a
     * field, so numbers from earlier calls stay counted.
     */
    private final TreeSet<Integer> customersNumbers;
    private final DataFormatter format;

    public ReadWhrite() {
        customersNumbers = new TreeSet<>();
        format = new DataFormatter();
    }

    public int customNumber() {
        FileInputStream file = null;
        XSSFWorkbook wb = null;
        int customerNo;
        // This scans every file in the folder and collects first-column numbers from both sheets.
        for (String customer : readFolder(Home.path)) {
            String temp = Home.path + "/" + customer;

            try {
                file = new FileInputStream(temp);
                //Get the workbook instance for XLSX file
                wb = new XSSFWorkbook(file);
                //Sheets that hold customer numbers in their first column
                String[] sheets = new String[]{"customers", "serviceRecords"};
                XSSFSheet sheet;
                for (String sh : sheets) {
                    sheet = wb.getSheet(sh);
                    if (sheet != null) {
                        for (int rowNum = 0; rowNum <= sheet.getLastRowNum(); rowNum++) {
                            if (sheet.getRow(rowNum) != null)
                                try {
                                    customerNo = Integer.parseInt(sheet.getRow(rowNum).getCell(0).getStringCellValue());
                                    customersNumbers.add(customerNo);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                }
            } catch (FileNotFoundException eFile) {
                eFile.printStackTrace();
                // A file that cannot be opened ends the whole scan with 0, not just this file. Any
                // other exception skips the rest of this file only.
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (file != null) {
                        file.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // With no numbers found, last() throws, and 0 is returned.
            return customersNumbers.last();
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getRowNo(String path, String sheetName, String id) {
        int rowCell;
        // The key sits in column 4 on "expenses" and in column 0 on every other sheet.
        rowCell = sheetName.equals("expenses") ? 4 : 0;
        FileInputStream file = null;
        int rowNo = -1;
        try {
            file = new FileInputStream(path);
            //Get the workbook instance for XLSX file
            XSSFWorkbook wb = new XSSFWorkbook(file);
            //Get the requested sheet from the workbook
            XSSFSheet sheet = wb.getSheet(sheetName);
            Iterator<Row> rowIterator = sheet.rowIterator();
            while (rowIterator.hasNext()) {
                Row row = rowIterator.next();
                // DataFormatter gives the cell's displayed text and "" for a missing cell, so
                // numeric keys compare as strings.
                String cell = format.formatCellValue(row.getCell(rowCell));
                // The last row with the id wins. A blank key cell counts only while no row has
                // matched, so with keys "5", "", "7" and id "5", the result is 0. The result is
                // -1 if nothing matched or the sheet is missing.
                if (cell.equals(id))
                    rowNo = row.getRowNum();
                else if (cell.equals("") && rowNo == -1)
                    rowNo = row.getRowNum();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (file != null)
                    file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rowNo;
    }

    public ArrayList<String> ReadList(String path, String sheetName, Context w) {
        ArrayList<String> ar = new ArrayList<>();
        InputStream file = null;
        try {

            // The file is read from the app's bundled assets, not from the file system.
            file = w.getAssets().open(path);
            //Get the workbook instance for XLSX file
            XSSFWorkbook wb = new XSSFWorkbook(file);
            //Get the requested sheet from the workbook
            XSSFSheet sheet;
            sheet = wb.getSheet(sheetName);
            // The list always starts with an empty entry. Each row's first column follows with a
            // leading space, so the size is rows + 1.
            ar.add("");
            for (Row row : sheet) { //iterating over each row
                ar.add(" " + format.formatCellValue(row.getCell(0)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null)
                    file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ar;
    }

    //keyWord "-2" reads the row of the last customer number, "-3" reads the first row
    public String[] Read(String path, String sheetName, String keyWord) {
        List<String> ar = new ArrayList<>();
        int line = 0;
        if (keyWord.equals("-2")) {
            String customer = customNumber() + "";
            // "-2" reads the row holding the highest customer number across all files in
            // Home.path.
            line = getRowNo(path, sheetName, customer);
        } else if (keyWord.equals("-3"))
            line = 0;
        else
            line = getRowNo(path, sheetName, keyWord);
        FileInputStream file = null;
        try {
            file = new FileInputStream(path);
            //Get the workbook instance for XLSX file
            XSSFWorkbook wb = new XSSFWorkbook(file);
            //Get the requested sheet from the workbook
            XSSFSheet sheet;
            sheet = wb.getSheet(sheetName);
            if (sheet != null)
                for (Cell cell : sheet.getRow(line)) { //iterating over each cell
                    ar.add((format.formatCellValue(cell))); //Check the cell type and format accordingly
                }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (file != null)
                    file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String[] arrStr = new String[ar.size()];
        for (int i = 0; i < ar.size(); i++) {
            arrStr[i] = ar.get(i);
        }
        return arrStr;
    }

    public String[][] Read2(String path, String sheetName) {
        ArrayList<ArrayList<String>> row = new ArrayList<>();
        FileInputStream file = null;
        try {
            // Creating Input Stream
            File myFile = new File(path);
            file = new FileInputStream(myFile);

            // Create a workbook using the File System
            XSSFWorkbook myWorkBook = new XSSFWorkbook(file);

            // Create a sheet object to retrieve the sheet
            XSSFSheet mySheet = myWorkBook.getSheet(sheetName);
            if (mySheet != null) {
                // Iterate through all the rows of the sheet
                Iterator<Row> rowItr = mySheet.rowIterator();
                // Traversing over each row of XLSX file
                while (rowItr.hasNext()) {
                    row.add(new ArrayList<>());
                    XSSFRow myRow = (XSSFRow) rowItr.next();

                    // For each row, iterate through each column
                    Iterator<Cell> cellItr = myRow.cellIterator();
                    while (cellItr.hasNext()) {
                        XSSFCell myCell = (XSSFCell) cellItr.next();
                        // An exception keeps the rows gathered before it. A missing file or sheet
                        // returns an empty array.
                        row.get(row.size() - 1).add(myCell.getStringCellValue());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null)
                    file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        String[][] arrStr = new String[row.size()][];
        for (int i = 0; i < row.size(); i++) {
            arrStr[i] = row.get(i).toArray(new String[0]);
        }
        return arrStr;
    }

    private void removeSheet(String path, String sheetName, boolean expenses) {

        FileInputStream file = null;
        FileOutputStream out = null;
        try {
            file = new FileInputStream(path);
            //Get the workbook instance for XLSX file
            XSSFWorkbook wb = new XSSFWorkbook(file);

            XSSFSheet sheet;
            String name;
            // Iterate backwards so removing a sheet does not shift the indices of sheets not yet
            // visited.
            for (int i = wb.getNumberOfSheets() - 1; i >= 0; i--) {
                sheet = wb.getSheetAt(i);
                name = sheet.getSheetName();
                if (expenses && (name.equals("parts" + sheetName) || name.equals("labor" + sheetName))) {
                    wb.removeSheetAt(i);
                } else if (sheet.getLastRowNum() < 1) {
                    try {//a sheet without even a first row is removed
                        sheet.getRow(0).getCell(0);
                    } catch (NullPointerException e) {
                        wb.removeSheetAt(i);
                    }
                }
            }
            out = new FileOutputStream(path);
            wb.write(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null)
                    file.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String[] readFolder(String directoryName) {
        List<String> results = new ArrayList<>();
        File[] files;
        File directory = new File(directoryName);
        try {
            files = directory.listFiles();
            Objects.requireNonNull(files);
            for (File file : files) {
                if (file.isFile()) {
                    results.add(file.getName());
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            // A missing or unreadable folder yields one empty name. Home.path + "/" then names a
            // directory, so FileInputStream throws FileNotFoundException and customNumber returns
            // 0.
            return new String[]{""};
        }
        String[] arrStr = new String[results.size()];
        for (int i = 0; i < results.size(); i++) {
            arrStr[i] = results.get(i);
        }
        return arrStr;
    }

    public void shiftRowsUp(String sheetName, String path) {
        FileInputStream file = null;
        FileOutputStream fileOut = null;
        try {
            file = new FileInputStream(path);
            //Get the workbook instance for XLSX file
            XSSFWorkbook wb = new XSSFWorkbook(file);

            //Get the desired sheet from the workbook

            XSSFSheet sheet = wb.getSheet(sheetName);

            int lastRow = sheet.getLastRowNum();
            for (int rowNum = 0; rowNum <= lastRow; rowNum++) {
                if (sheet.getRow(rowNum) == null) { // empty row
                    // move all rows below up one.
                    // The first parameter is the first row. The second parameter is the last row. The third parameter is the step.
                    if (rowNum < lastRow) {
                        sheet.shiftRows(rowNum + 1, lastRow, -1);
                        // Step back so the row just moved into this index is checked again. With
                        // rows 0, 2 and 3 present, row 1 is empty; 2..3 move to 1..2 and index 1
                        // is rechecked.
                        rowNum--;
                    }
                    lastRow = sheet.getLastRowNum(); // the last row has now moved up
                }
            }
            fileOut = new FileOutputStream(path);
            wb.write(fileOut);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null)
                    file.close();
                if (fileOut != null) {
                    fileOut.flush();
                    fileOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeMultipleRows(String key, String sheetName, String path) {
        FileInputStream file = null;
        FileOutputStream out = null;
        try {
            file = new FileInputStream(path);
            //Get the workbook instance for XLSX file
            XSSFWorkbook wb = new XSSFWorkbook(file);

            //Get the desired sheet from the workbook

            XSSFSheet sheet = wb.getSheet(sheetName);
            String cellValue = "";
            XSSFRow row;
            XSSFCell cell;
            int lastRow = sheet.getLastRowNum();

            for (int i = 0; i <= lastRow; i++) {
                row = sheet.getRow(i);
                if (row != null) {
                    cell = row.getCell(0);
                    cellValue = format.formatCellValue(cell);
                    if (cellValue.equals(key)) {
                        sheet.removeRow(row);
                    }
                }
            }
            out = new FileOutputStream(path);
            wb.write(out);
            // This must run after the write: shiftRowsUp reopens the file from disk, and removeRow
            // leaves a null gap that it closes.
            shiftRowsUp(sheetName, path);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null)
                    file.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This drops the sheet if the removals left it without a first row.
        removeSheet(path, sheetName, false);
    }

    public void removeRow(String path, String sheetName, String key, boolean Unmatch, boolean multiple) {//for individual

        int line;
        if (Unmatch)
            line = getRowNo(path, sheetName, key);
        else
            line = Integer.parseInt(key);
        FileInputStream file = null;
        FileOutputStream out = null;
        try {
            file = new FileInputStream(path);
            //Get the workbook instance for XLSX file
            XSSFWorkbook wb = new XSSFWorkbook(file);

            //Get the desired sheet from the workbook

            XSSFSheet sheet = wb.getSheet(sheetName);

            XSSFRow row = sheet.getRow(line);
            if (row != null) {
                sheet.removeRow(row);
            }
            // Rows below move up one to close the gap, so row numbers stay positions in the
            // list. Math.max keeps the end no smaller than the start.
            sheet.shiftRows(line + 1, Math.max(line + 1, sheet.getLastRowNum()), -1, true, false);
            out = new FileOutputStream(path);
            wb.write(out);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null)
                    file.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Here key is passed as the sheet name. With multiple set, this removes the "parts" and
        // "labor" sheets for that key; otherwise it drops sheets left without a first row.
        removeSheet(path, key, multiple);
    }

    public void WhriteParts(String sheetName, String path, String[] cell) {
        FileInputStream fis = null;
        FileOutputStream out = null;
        try {
            XSSFWorkbook wb;
            try {
                fis = new FileInputStream(path);
                wb = new XSSFWorkbook(fis);
            } catch (FileNotFoundException fE) {
                // A missing file starts a new workbook that is written to path below.
                wb = new XSSFWorkbook();
                fE.printStackTrace();
            }
            //Get the requested sheet from the workbook
            XSSFSheet sheet = wb.getSheet(sheetName);
            Row row = null;
            if (sheet == null) {
                sheet = wb.createSheet(sheetName);
                row = sheet.createRow(0);
            } else {
                // Rows are appended after the last one. A newly created sheet starts at row 0.
                row = sheet.createRow(sheet.getLastRowNum() + 1);
            }
            for (int i = 0; i < cell.length; i++)
                row.createCell(i).setCellValue(cell[i] + "");
            out = new FileOutputStream(path);
            wb.write(out);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //newCustomer is set when a new customer is added
    public void Whrite(String sheetName, String folder, String fileName, String keyWord, String[] cell, boolean overwrite, boolean unMatch, boolean newCustomer) {
        int line = 0;

        FileInputStream fis = null;
        FileOutputStream out = null;
        try {
            // The row is overwritten in place only for a non-new customer with overwrite or
            // unMatch, or for a new customer with overwrite. The same test picks the row below.
            // Cell 0 is replaced in the caller's array.
            if ((!newCustomer && (overwrite || unMatch)) || (newCustomer && overwrite)) {
                cell[0] = keyWord;
                line = getRowNo(folder + fileName, sheetName, keyWord);
            } else {
                if (newCustomer) {
                    cell[0] = keyWord;
                } else {
                    int customer;
                    try {
                        // The next customer number is one above the highest on file, so an empty
                        // folder gives 0 + 1 = 1.
                        customer = customNumber() + 1;
                        cell[0] = String.valueOf(customer);
                    } catch (Exception e) {
                        cell[0] = "1";
                        e.printStackTrace();
                    }
                }
            }
            XSSFWorkbook wb;
            try {
                fis = new FileInputStream(folder + fileName);
                wb = new XSSFWorkbook(fis);
            } catch (FileNotFoundException fE) {
                wb = new XSSFWorkbook();
                fE.printStackTrace();
            }
            //Get the requested sheet from the workbook
            XSSFSheet sheet = wb.getSheet(sheetName);
            Row row = null;
            if (sheet == null) {
                sheet = wb.createSheet(sheetName);
                row = sheet.createRow(0);
            } else {
                // GarageInfo always holds one row, so row 0 is rewritten instead of appending.
                if (fileName.equals("/GarageInfo.xlsx"))//this is to avoid the creating new row to overwrite
                    row = sheet.getRow(0);
                else if ((!newCustomer && (overwrite || unMatch)) || (newCustomer && overwrite))
                    // A key that is not on the sheet (-1) gets a new row after the last one.
                    row = line < 0 ? sheet.createRow(sheet.getLastRowNum() + 1) : sheet.getRow(line);
                else
                    row = sheet.createRow(sheet.getLastRowNum() + 1);
            }
            for (int i = 0; i < cell.length; i++)
                row.createCell(i).setCellValue(cell[i]);
            // The file path is folder + fileName joined directly, so fileName must begin with "/".
            out = new FileOutputStream(folder + fileName);

            wb.write(out);
            if (newCustomer) {
                // Once the new customer's record is written, the row with the same key is removed
                // from the "customers" sheet, except when writing "expensesTotal".
                if (!sheetName.equals("expensesTotal"))
                    removeRow(folder + fileName, "customers", keyWord, true, false);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
