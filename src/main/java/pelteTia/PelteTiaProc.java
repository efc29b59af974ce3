/*
 * Runs a column-driven merge of spreadsheets through a running office. A control sheet says how
 * the columns of an update table map onto a master table, and the master sheet is edited to match.
 * Documents are opened through the Desktop's component loader and wrapped in CalcDoc objects. Each
 * CalcDoc holds the chosen sheet, its table bounds and a snapshot of its cell values. start()
 * needs all three documents loaded, their sheet names read and the sheets named. It reads the
 * control sheet, builds key-to-row maps for update and master from the match columns, then runs
 * the merge, compute or massUpdate steps, which share those lists, maps and the master snapshot.
 */
package pelteTia;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XNamed;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XEventListener;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.sheet.XCellRangeAddressable;
import com.sun.star.sheet.XCellRangeData;
import com.sun.star.sheet.XCellRangeMovement;
import com.sun.star.sheet.XSheetCellCursor;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.sheet.XSpreadsheets;
import com.sun.star.sheet.XUsedAreaCursor;
import com.sun.star.table.CellAddress;
import com.sun.star.table.CellContentType;
import com.sun.star.table.CellRangeAddress;
import com.sun.star.table.TableSortField;
import com.sun.star.table.TableSortFieldType;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.table.XColumnRowRange;
import com.sun.star.table.XTableColumns;
import com.sun.star.table.XTableRows;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XSortable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JTextPane;

/**
 * One instance serves a whole run: it holds the office connection, the three documents and the
 * parsed control settings, and each start() call rebuilds the settings and both key maps.
 */
public class PelteTiaProc {
    public XMultiServiceFactory xDocMSF;
    public String inputURL;
    /**
     * When null, print and fatalError write to standard output instead of appending to the pane.
     */
    JTextPane jTextPane1 = null;
    /**
     * Filled by setup from the background colors of control cells I7, J7 and K7: index 0 paints
     * every master data row, 1 marks master rows written from the update, 2 marks inserted rows.
     */
    public Integer[] backgroundColors = new Integer[3];

    /**
     * Each stays null until loaded, and is set back to null when checkLoad rejects a URL already
     * used by another of the three.
     */
    CalcDoc mst;
    CalcDoc ctl;
    CalcDoc upd;
    /**
     * Key text built from the match columns, mapped to the 0-based sheet rows holding it in
     * top-to-bottom order; most steps use only the first row of each list.
     */
    public Map<String, ArrayList<Integer>> keysUpdate = new HashMap<String, ArrayList<Integer>>();
    /**
     * Same structure as keysUpdate, built from the master sheet by accessMaster.
     */
    public Map<String, ArrayList<Integer>> keysMaster = new HashMap<String, ArrayList<Integer>>();

    public SortedMap<String, Integer> masterSortColumns;
    /**
     * Master column indexes flagged in control column K, cleared before matched rows are written.
     */
    public ArrayList<Integer> masterInitializeColumns;
    /**
     * [source, target] master column pairs from control column J, copied within the master sheet.
     */
    public ArrayList<Integer[]> masterCopyColumns;
    /**
     * [update column, master column] pairs whose values together form a row key; the first pair
     * also names the header used to find each table.
     */
    public ArrayList<Integer[]> matchColumns;
    /**
     * [update column, master column] pairs whose master cells zReplaceRow overwrites or
     * recomputes.
     */
    public ArrayList<Integer[]> replaceColumns;
    /**
     * Indexed by column position: master entries come from control columns G and H, update entries
     * from A, B and E, where E holds an optional formula.
     */
    public String[] masterTo_G;
    public String[] masterColNames_H;
    public String[] updateColNames_A;
    public String[] updateColumn_B;
    public String[] formula_E;
    /**
     * Text of control cell C8; start() tests it by prefix and by substring, so e.g. 'merge insert
     * delete' enables both optional merge steps.
     */
    public String ctlOperation;
    /**
     * Null if the constructor could not connect; CalcDoc.open then fails and prints a load error.
     */
    public XComponentLoader xCompLoader;

    /**
     * Connects with Bootstrap.bootstrap and asks the office's service manager for a Desktop, whose
     * XComponentLoader opens the documents; on either failure it prints an error and returns,
     * leaving xCompLoader null.
     */
    public PelteTiaProc(PelteTia caller, JTextPane jt) {
        XComponentContext xContext = null;
        jTextPane1 = jt;

        try {
            // get the remote office context

            xContext = Bootstrap.bootstrap();
            print("Connected to a running office ...");
        } catch (java.lang.Exception e) {
            print("   ERROR exit: " + e);
            return;
        }

        // get the factory for creating the component
        try {
            XMultiComponentFactory xMCF = xContext.getServiceManager();
            Object oDesktop = xMCF.createInstanceWithContext(
                    "com.sun.star.frame.Desktop", xContext);
            xCompLoader = UnoRuntime.queryInterface(
                    XComponentLoader.class, oDesktop);
        } catch (java.lang.Exception e) {
            print("   initialization ERROR exit: " + e);
            return;

        }

    }

    public void loadControl(String url) {
        // checkLoad returns 0 for the same URL again (clear, then reopen), 1 for a new URL (open),
        // and -1 when the URL is already the master or update (clear only, nothing opened).
        int check = checkLoad(ctl, url, mst, upd);
        if (check <= 0)
            ctl = null;
        if (check >= 0) {
            ctl = new CalcDoc(this, "control", false, url);
            ctl.open(xCompLoader);

        }
    }

    public void loadUpdate(String url) {
        // Same three-way handling as loadControl, checked against the control and master
        // documents.
        int check = checkLoad(upd, url, ctl, mst);
        if (check <= 0)
            upd = null;
        if (check >= 0) {
            upd = new CalcDoc(this, "update", false, url);
            upd.open(xCompLoader);
        }
    }

    /**
     * The master is the only document opened with asTemplate true, so it is the one shown and
     * edited; control and update open hidden and read-only.
     */
    public void loadMaster(String url) {
        int check = checkLoad(mst, url, ctl, upd);
        if (check <= 0)
            mst = null;
        if (check >= 0) {
            mst = new CalcDoc(this, "master", true, url);
            mst.open(xCompLoader);
        }
    }

    /**
     * Returns 0 when url equals the current document's file name, -1 when it equals that of d1 or
     * d2 (checked in that order, with an error printed), and 1 otherwise; null documents are
     * skipped.
     */
    private int checkLoad(CalcDoc doc, String url, CalcDoc d1, CalcDoc d2) {

        if (doc != null) {
            if (url.equals(doc.fileName)) {
                print(doc.docString + " reloaded " + url);
                return 0;

            }
        }
        if (d1 != null) {
            if (url.equals(d1.fileName)) {
                print("ERROR " + url + " loaded as " + d1.docString);
                return -1;
            }
        }
        if (d2 != null) {
            if (url.equals(d2.fileName)) {
                print("ERROR " + url + " loaded as " + d2.docString);
                return -1;
            }
        }
        return 1;
    }

    /**
     * Order matters: setup fills matchColumns, ctlOperation and the column lists that accessUpdate
     * and accessMaster read, and both key maps must exist before any step runs. Any failure,
     * including one already reported through fatalError, is wrapped again as 'ERROR in
     * merging/updating file' and rethrown.
     */
    public void start(String ctlSheet, String updSheet, String mstSheet) throws Exception {
        try {
            print("======= start process ==============================");
            setup(ctlSheet);
            print("   operation: " + ctlOperation);
            accessUpdate(updSheet);
            accessMaster(mstSheet);
            print("   -----------------------------------");
            /******************************************************************************************
             * MERGING
             ********************************************************************************************/
            if (ctlOperation.startsWith("merge")) {
                // Copy and clear run before rows are written, so old values reach their target
                // columns first; 'delete', 'init' and 'insert' are extra words after 'merge',
                // found only at a position above 0.
                print("--- Match and Merge Master");
                print("   --- copy master columns ");
                procCopied();
                print("   --- initialize master colums");
                procInitialized();
                print("   --- update matched master rows");
                procReplaced();
                print("   --- delete rows: row in master - not in update");
                // Either word calls procUnmatchedRows; whether unmatched rows are removed or
                // zeroed is decided there by the word 'old'.
                if (ctlOperation.indexOf("delete") > 0
                        || ctlOperation.indexOf("init") > 0)
                    procUnmatchedRows();
                print("   --- insert rows: row in update - not in master");
                if (ctlOperation.indexOf("insert") > 0)
                    procInserted();
                else
                    print("       --- do not insert new rows");
                print("   --- sort rows");
                procSort();
            }
            /******************************************************************************************
             * COMPUTING
             ********************************************************************************************/
            if (ctlOperation.equals("compute")) {
                // Unlike merge, compute applies every update row of a key to one master row and
                // never adds or removes rows.
                print("--- Compute");
                print("   --- copy master columns ");
                procCopied();
                print("   --- initialize master colums");
                procInitialized();
                print("   --- process matched master rows");
                procComputed();
                print("   --- sort rows");
                procSort();

            }
            /******************************************************************************************
             * MASS UPDATE OF MASTER
             ********************************************************************************************/
            if (ctlOperation.equals("massUpdate")) {
                // massUpdate only writes matched rows; it neither copies, clears nor sorts master
                // columns.
                print("--- Mass Update");
                procMassUpdate();

            }
            print("======= end process ================================");
        } catch (Exception e) {
            e.printStackTrace();
            fatalError("ERROR in merging/updating file", e.toString());
        }
    }

    /**
     * Every master row sharing a key gets the first update row with that key, so duplicate master
     * keys are all written and painted; update keys absent from the master are logged and skipped.
     */
    private void procMassUpdate() throws Exception {
        for (String key : keysUpdate.keySet()) {
            Integer updateRow = keysUpdate.get(key).get(0);
            ArrayList<Integer> list = keysMaster.get(key);
            if (list == null) {
                print("key not found in master " + key);
                continue;
            }
            for (Integer masterRow : list) {
                zReplaceRow(updateRow, masterRow);
                zChangeBackground(backgroundColors[1], 0, masterRow, mst.x2,
                        masterRow);
            }
        }
    }

    /**
     * Takes keys present in the master but not in the update and collects the first master row of
     * each into a sorted set of row indexes.
     */
    public void procUnmatchedRows() throws Exception {
        Set<String> difference1 = new HashSet<String>(this.keysMaster.keySet());
        difference1.removeAll(this.keysUpdate.keySet());
        SortedSet<Integer> removeRows = new TreeSet<Integer>();

        for (String key : difference1) {
            int masterRow = this.keysMaster.get(key).get(0);
            System.out.println("   key: " + key + " masterRow "
                    + inc(masterRow));
            removeRows.add(masterRow);
        }
        Integer[] sortedRemoveRows = removeRows.toArray(new Integer[removeRows.size()]);
        // 'old' anywhere in the operation removes unmatched rows; otherwise they stay and the
        // numbers in their replace target columns become 0.
        if (ctlOperation.indexOf("old") >= 0) {
            print("       --- remove rows not matched");
            // Walking from the highest row down keeps the smaller indexes valid while rows below
            // them are removed. adjustRowCount also lowers y2 so the sort range shrinks with the
            // table, and refuses once only the header and one data row remain, which keeps that
            // row.
            for (int i = sortedRemoveRows.length - 1; i >= 0; i--) {

                // don't remove the last row from table. One row has
                // to stay
                if (mst.adjustRowCount(-1)) {
                    mst.removeRow(sortedRemoveRows[i]);
                }
            }
        } else {
            print("       --- leave master rows not matched - set values to zero");
            for (int i = sortedRemoveRows.length - 1; i >= 0; i--) {
                // set value of master to 0
                for (Integer[] paar : replaceColumns) {
                    // Only numeric cells in the replace target columns are zeroed; text and
                    // formula cells keep their content.
                    XCell xCell = mst.xSheet.getCellByPosition(paar[1],
                            sortedRemoveRows[i]);
                    if (xCell.getType().equals(CellContentType.VALUE)) {
                        xCell.setValue(new Double(0D));
                    }
                }

            }
        }
    }

    /**
     * Numeric cells become 0 and text cells become empty; formula and empty cells are left as they
     * are, and x and y do not affect the result.
     */
    public void zInitializeMasterCell(XCell xCell, int x, int y)
            throws Exception {
        if (xCell.getType().equals(CellContentType.VALUE)) {
            xCell.setValue(new Double(0D));
        }
        if (xCell.getType().equals(CellContentType.TEXT)) {
            xCell.setFormula("");
        }

    }

    /**
     * Runs over data rows y1+1 to y2 only, so the header row keeps its names.
     */
    public void procInitialized() throws Exception {
        for (Integer clear : masterInitializeColumns) {
            System.out.println("      column: " + aM(clear));
            for (int i = this.mst.y1 + 1; i <= this.mst.y2; i++) {

                XCell xCell = this.mst.xSheet.getCellByPosition(clear, i);

                zInitializeMasterCell(xCell, clear, i);

            }
        }
    }

    /**
     * For each [source, target] pair, copies every data row within the master sheet: a formula
     * source gives its computed number, a number stays a number, text stays text, and an empty
     * source empties the target. Formulas themselves are not carried over.
     */
    public void procCopied() throws Exception {

        for (Integer[] copy : masterCopyColumns) {
            System.out.println("      from --> to: " + aM(copy[0]) + " --> "
                    + aM(copy[1]) + ", case " + copy[1]);
            for (int i = this.mst.y1 + 1; i <= this.mst.y2; i++) {

                XCell xCellFrom = this.mst.xSheet.getCellByPosition(copy[0], i);
                XCell xCellTo = this.mst.xSheet.getCellByPosition(copy[1], i);
                if (xCellFrom.getType().equals(CellContentType.FORMULA)) {
                    xCellTo.setValue(xCellFrom.getValue());
                }
                if (xCellFrom.getType().equals(CellContentType.VALUE)) {
                    xCellTo.setValue(xCellFrom.getValue());
                }
                if (xCellFrom.getType().equals(CellContentType.TEXT)) {
                    xCellTo.setFormula(xCellFrom.getFormula());
                }
                if (xCellFrom.getType().equals(CellContentType.EMPTY)) {
                    xCellTo.setFormula("");
                }
            }
        }
    }

    /*
     * process control sheet
     */

    public void setup(String sheet) throws Exception {
        // Reads the control sheet by fixed positions: rows from index 9 (sheet row 10) downward
        // describe one master column each in G to K and one update column each in A to E, so row
        // 10 stands for column A, row 11 for B, and so on.
        try {
            print("Process control sheet");
            this.ctl.getSheet(sheet);
            this.ctl.getCells();
            /*
             * check control table
             */
            String uA = "" + this.ctl.objs[9][1];
            String mA = "" + this.ctl.objs[9][6];
            // B10 and G10 must both hold 'A'; a mismatch is only reported and reading continues.
            if (!uA.equals("A") || !mA.equals("A")) {
                print("not a control sheet");

            }
            /*
             * get background colors
             */
            XCell tmpCell = null;
            // Column indexes 8 to 10 of row index 6 are cells I7 to K7, whose background colors
            // fill backgroundColors[0..2] in that order.
            for (int j = 8; j < 11; j++) {
                tmpCell = this.ctl.xSheet.getCellByPosition(j, 6);
                XPropertySet xCPS = UnoRuntime.queryInterface(
                        XPropertySet.class, tmpCell);
                this.backgroundColors[j - 8] = (Integer) xCPS.getPropertyValue("CellBackColor");

            }
            /*
             * get operation to be performed
             */
            XCell xCell = this.ctl.xSheet
                    .getCellByPosition(2, 7);
            ctlOperation = xCell.getFormula();
            /*
             * get definition of master table
             */
            this.masterSortColumns = new TreeMap<String, Integer>();
            this.masterInitializeColumns = new ArrayList<Integer>();
            this.masterCopyColumns = new ArrayList<Integer[]>();
            int i0 = 9;
            // Stops at the first empty cell in column G, or at y2+1 when none is empty. Example:
            // G10 to G14 filled and G15 empty stops with i0 = 14, giving 5 master columns.
            for (i0 = 9; i0 <= this.ctl.y2; i0++) {
                String test = "" + this.ctl.objs[i0][6];
                if (test.equals(""))
                    break;
            }
            print("      definition of master table: " + (i0 - 9) + " columns");

            this.masterTo_G = new String[i0 - 9];
            this.masterColNames_H = new String[i0 - 9];
            for (int i = 9; i < i0; i++) {
                this.masterTo_G[i - 9] = "" + this.ctl.objs[i][6];
                this.masterColNames_H[i - 9] = "" + this.ctl.objs[i][7];
                String sort = "" + this.ctl.objs[i][8];
                // A non-empty sort entry becomes a TreeMap key; two columns with the same entry
                // leave only the later column.
                if (!sort.equals("")) {
                    this.masterSortColumns.put(sort, new Integer(i - 9));
                }
                String move = "" + this.ctl.objs[i][9];
                if (!move.equals("")) {
                    Integer[] paar = new Integer[2];
                    paar[0] = new Integer(i - 9);
                    // Text other than one capital letter, such as 'c' or 'AA', makes getABCindex
                    // print a warning and return -1, which is stored in the pair as is.
                    int idx = getABCindex(move.trim());
                    paar[1] = new Integer(idx);

                    this.masterCopyColumns.add(paar);
                }
                String clear = "" + this.ctl.objs[i][10];
                // Any non-empty text in column K marks the master column for clearing.
                if (!clear.equals("")) {
                    this.masterInitializeColumns.add(new Integer(i - 9));
                }
            }
            /*
             * get definition of update table
             */
            i0 = 9;
            // The update table's length is counted on column B, the letter column, not on column A
            // with the names.
            for (i0 = 9; i0 <= this.ctl.y2; i0++) {
                String test = "" + this.ctl.objs[i0][1];
                if (test.equals(""))
                    break;
            }
            print("      definition of update table: " + (i0 - 9) + " columns");

            this.updateColNames_A = new String[i0 - 9];
            this.updateColumn_B = new String[i0 - 9];
            this.formula_E = new String[i0 - 9];
            this.replaceColumns = new ArrayList<Integer[]>();
            this.matchColumns = new ArrayList<Integer[]>();

            for (int i = 9; i < i0; i++) {
                this.updateColNames_A[i - 9] = "" + this.ctl.objs[i][0];
                this.updateColumn_B[i - 9] = "" + this.ctl.objs[i][1];
                this.formula_E[i - 9] = "" + this.ctl.objs[i][4];
                // Column C names the master column this update column is compared with for the
                // key; column D names the master column it writes.
                String match = "" + this.ctl.objs[i][2];
                if (!match.equals("")) {
                    Integer[] paar = new Integer[2];
                    paar[0] = new Integer(i - 9);
                    int idx = getABCindex(match.trim());
                    paar[1] = new Integer(idx);
                    this.matchColumns.add(paar);
                }

                String replace = "" + this.ctl.objs[i][3];
                if (!replace.equals("")) {
                    Integer[] paar = new Integer[2];
                    paar[0] = new Integer(i - 9);
                    int idxReplace = getABCindex(replace.trim());

                    paar[1] = new Integer(idxReplace);
                    this.replaceColumns.add(paar);
                }
            }
            for (Integer[] match : this.matchColumns) {
                print("      match column update --> master: "
                        + aU(match[0]) + " --> " + aM(match[1]));

            }
            // formula_E is indexed by update column, so the formula shown belongs to the update
            // side of the pair.
            for (Integer[] replace : this.replaceColumns) {
                print("      replace column update --> master: "
                        + aU(replace[0]) + " --> " + aM(replace[1])
                        + ", formula: " + formula_E[replace[0]]);

            }
            for (String sort : this.masterSortColumns.keySet()) {
                Integer ii = this.masterSortColumns.get(sort);
                print("      sort master by column: " + aM(ii));
            }
            for (Integer[] move : this.masterCopyColumns) {
                print("      move master columns: " + aM(move[0]) + " --> "
                        + aM(move[1]));
            }
            for (Integer clear : this.masterInitializeColumns) {
                print("      clear master column: " + aM(clear));
            }

        } catch (Exception e) {
            e.printStackTrace();
            fatalError("ERROR in control file", e.toString());
        }
    }

    /**
     * Finds the master table through the first match column's header name in its master column,
     * checks the control headers against the sheet headers from column A on, narrows x2 and
     * numCols to the defined columns, and indexes each data row by key.
     */
    public void accessMaster(String sheet) throws Exception {
        print("----------------- master table -----------------");

        try {
            // With no match columns get(0) throws, which ends as 'ERROR in master file'.
            Integer[] keyCols = this.matchColumns.get(0);
            String keyName = this.masterColNames_H[keyCols[1]];
            /*
             * get table and check master table
             */
            this.mst.getSheet(sheet);
            this.mst.getCells();
            this.mst.lookForTable(this.masterColNames_H, keyName, keyCols[1]);
            // The sheet may use more columns than the definition lists; only fewer is fatal.
            if (this.masterColNames_H.length > this.mst.numCols) {
                fatalError(
                        "mismatch in number of colums control definiton:master "
                                + this.masterColNames_H.length + ":"
                                + this.mst.numCols, "");
            }
            /*
             * check column name
             */
            for (int j = 0; j < this.masterColNames_H.length; j++) {
                // Headers are compared as text in row y1 from column A onward; the first mismatch
                // stops the run.
                if (!this.masterColNames_H[j]
                        .equals("" + this.mst.objs[this.mst.y1][j])) {
                    fatalError(
                            "mismatch column header control:master "
                                    + this.masterColNames_H[j] + ":"
                                    + this.mst.objs[this.mst.y1][j],
                            null);

                }
            }
            // From here on, columns beyond the definition lie outside every range the steps read,
            // write, paint or sort.
            this.mst.x2 = this.masterColNames_H.length - 1;
            this.mst.numCols = this.masterColNames_H.length;
            print("      table cell range: " + this.mst.numCols
                    + " columns, " + aM(this.mst.x1) + " to "
                    + aM(this.mst.x2) + " --- " + this.mst.numRows
                    + " rows, " + inc(this.mst.y1) + " to "
                    + inc(this.mst.y2));

            // fill keysMaster hashmap
            this.keysMaster.clear();
            // Key example: match pairs pointing at master columns A and C holding 'K12' and 4.0
            // give 'K12/4.0/'; numbers keep their Double text, so only a number in the update
            // matches a number in the master.
            for (int i1 = this.mst.y1 + 1; i1 <= this.mst.y2; i1++) {
                String key = "";
                for (Integer[] element : matchColumns) {
                    int masterColumn = element[1];
                    key += this.mst.objs[i1][masterColumn] + "/";
                }
                ArrayList<Integer> list = this.keysMaster.get(key);

                if (list != null) {
                    // massUpdate writes every master row of a key, so duplicates are reported only
                    // for the other operations; the row is added to the list either way.
                    if (!ctlOperation.equals("massUpdate"))
                        print("duplicate key: " + key);
                } else {
                    list = new ArrayList<Integer>();
                }
                list.add(i1);
                this.keysMaster.put(key, list);
            }

            // Paints every master data row with the base color so the marks set by later steps
            // stand out.
            this.zChangeBackground(this.backgroundColors[0], this.mst.x1,
                    this.mst.y1 + 1, this.mst.x2, this.mst.y2);
        } catch (Exception e) {
            e.printStackTrace();
            fatalError("ERROR in master file", e.toString());
        }
    }

    /**
     * Same procedure as accessMaster on the update sheet, using the update side of each match pair
     * and the names from control column A; no background is changed here.
     */
    public void accessUpdate(String sheet) throws Exception {
        print("----------------- update table -----------------");

        try {
            Integer[] keyCols = this.matchColumns.get(0);
            String keyName = this.updateColNames_A[keyCols[0]];
            /*
             * get table and check update table
             */
            this.upd.getSheet(sheet);
            this.upd.getCells();
            this.upd.lookForTable(this.updateColNames_A, keyName, keyCols[0]);
            if (this.updateColNames_A.length > this.upd.numCols) {
                fatalError(
                        "mismatch in number of colums control definiton:update "
                                + this.updateColNames_A.length + ":"
                                + this.upd.numCols, "");
            }
            /*
             * check column name
             */
            for (int j = 0; j < this.updateColNames_A.length; j++) {
                if (!this.updateColNames_A[j]
                        .equals("" + this.upd.objs[this.upd.y1][j])) {
                    fatalError(
                            "mismatch column header control:update "
                                    + this.updateColNames_A[j] + ":"
                                    + this.upd.objs[this.upd.y1][j],
                            null);

                }
            }
            this.upd.x2 = this.updateColNames_A.length - 1;
            this.upd.numCols = this.updateColNames_A.length;

            print("      table cell range: " + this.upd.numCols
                    + " columns, " + aU(this.upd.x1) + " to "
                    + aU(this.upd.x2) + " --- " + this.upd.numRows
                    + " rows, " + inc(this.upd.y1) + " to "
                    + inc(this.upd.y2));

            // fill keysUpdate hashmap
            this.keysUpdate.clear();
            for (int i1 = this.upd.y1 + 1; i1 <= this.upd.y2; i1++) {
                String key = "";
                for (Integer[] element : matchColumns) {
                    int updateColumn = element[0];
                    key += this.upd.objs[i1][updateColumn] + "/";
                }
                ArrayList<Integer> list = this.keysUpdate.get(key);
                if (list != null) {
                    // compute applies several update rows to one master row, so duplicates are
                    // reported only for merge and massUpdate.
                    if (ctlOperation.startsWith("merge") || ctlOperation.startsWith("massUpdate"))
                        print("duplicate key: " + key);
                } else {
                    list = new ArrayList<Integer>();
                }
                list.add(i1);
                this.keysUpdate.put(key, list);

            }
        } catch (Exception e) {
            e.printStackTrace();
            fatalError("ERROR in update file", e.toString());
        }
    }

    /**
     * Each key found only in the update gets a new master row at y1+2, directly under the first
     * data row; since every insert uses that spot, rows added earlier move down and the new rows
     * end up in reverse of HashSet iteration order until procSort runs.
     */
    public void procInserted() throws Exception {

        Set<String> difference2 = new HashSet<String>(this.keysUpdate.keySet());
        difference2.removeAll(this.keysMaster.keySet());
        for (String key : difference2) {
            ArrayList<Integer> insertRows = this.keysUpdate.get(key);
            Integer insertRow = insertRows.get(0);
            System.out
                    .println("   key: " + key + " --- by update row "
                            + inc(insertRow));
            // Inserting at y1+2 rather than y1+1 keeps the first data row in place as the row to
            // copy from.
            mst.insertRow(this.mst.y1 + 2);
            // Copying the first data row into the new row carries its formats and formulas before
            // values are set.
            zCopyMasterRange(0, this.mst.y1 + 1, this.mst.x2, this.mst.y1 + 1,
                    0, this.mst.y1 + 2);
            // zInitRow writes the key columns and zReplaceRow the replace columns; with a formula,
            // the master operand comes from the empty snapshot row and so counts as 0.
            zInitRow(insertRow, this.mst.y1 + 2);
            zReplaceRow(insertRow, this.mst.y1 + 2);

            zChangeBackground(this.backgroundColors[2], 0, this.mst.y1 + 2,
                    this.mst.x2, this.mst.y1 + 2);
            // Grows numRows and y2 by one so later steps and the sort range cover the new row.
            this.mst.adjustRowCount(1);

        }

    }

    /**
     * Clears every master cell of the row up to x2, then writes each match column's update value,
     * text through setFormula and numbers through setValue, so the new row carries the key.
     */
    public void zInitRow(int updateRow, int masterRow) throws Exception {
        try {
            for (int j = 0; j <= this.mst.x2; j++) {

                XCell xCell = this.mst.xSheet.getCellByPosition(j, masterRow);

                this.zInitializeMasterCell(xCell, j, masterRow);
            }
            for (Integer[] paar : matchColumns) {
                XCell xCellMaster = this.mst.xSheet
                        .getCellByPosition(paar[1], masterRow);
                Object obj = upd.objs[updateRow][paar[0]];
                // Data-array entries are String or Double, so any entry that is not a String is
                // cast to Double.
                String klasse = obj.getClass().getSimpleName();
                if (klasse.equals("String")) {
                    xCellMaster.setFormula(obj.toString());
                } else {
                    xCellMaster.setValue(((Double) obj).doubleValue());
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            fatalError("ERROR initialzing row " + updateRow + "/" + masterRow,
                    e.toString());
        }
    }

    /**
     * For each replace pair, with no formula the update value is written directly. With a formula,
     * 'masterCell' and 'updateCell' are replaced by the snapshot texts of both cells (empty as 0),
     * the text is entered as a formula, and its computed value is read back and written as a
     * constant.
     */
    public void zReplaceRow(int updateRow, int masterRow) throws Exception {
        try {
            for (Integer[] paar : replaceColumns) {
                XCell xCellMaster = this.mst.xSheet
                        .getCellByPosition(paar[1], masterRow);
                Object obj = upd.objs[updateRow][paar[0]];
                String formula = formula_E[paar[0]];
                if (formula.equals("")) {

                    String klasse = obj.getClass().getSimpleName();
                    if (klasse.equals("String")) {
                        xCellMaster.setFormula(obj.toString());
                    } else {
                        xCellMaster.setValue(((Double) obj).doubleValue());
                    }
                } else {
                    String zahlMaster = "" + mst.objs[masterRow][paar[1]];
                    if (zahlMaster.equals(""))
                        zahlMaster = "0";
                    String zahlUpdate = "" + upd.objs[updateRow][paar[0]];
                    if (zahlUpdate.equals(""))
                        zahlUpdate = "0";
                    // Example: formula 'masterCell+updateCell' with master 5.0 and update 2.0
                    // becomes '=5.0+2.0', which the sheet evaluates to 7.0.
                    String s1 = formula.replaceAll("masterCell", zahlMaster);
                    String s2 = s1.replaceAll("updateCell", zahlUpdate);
                    xCellMaster.setFormula("=" + s2);
                    double value = xCellMaster.getValue();
                    // Storing the result in the snapshot lets a second update row for the same
                    // master row start from 7.0, which procComputed depends on.
                    this.mst.objs[masterRow][paar[1]] = value;
                    // Overwriting the formula with its value leaves a plain number in the sheet.
                    xCellMaster.setValue(value);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            fatalError("ERROR replacing row " + updateRow + "/" + masterRow,
                    e.toString());
        }
    }

    /**
     * Appends a line to the text pane by rewriting its whole text, or prints to standard output
     * when no pane is set.
     */
    public void print(String s) {
        if (jTextPane1 == null)
            System.out.println(s);
        else {
            String s0 = jTextPane1.getText();
            jTextPane1.setText(s0 + "\n" + s);
        }
    }

    /**
     * Reports s the same way as print, then always throws. Inside a try in this class the catch
     * calls fatalError again, so messages nest, e.g. 'ERROR in merging/updating
     * file(java.lang.Exception: ERROR in master file(...))'.
     */
    public void fatalError(String s, String e) throws Exception {
        if (jTextPane1 == null)
            System.out.println(s);
        else {
            String s0 = jTextPane1.getText();
            jTextPane1.setText(s0 + "\n" + s);
        }
        throw new Exception(s + "(" + e + ")");
    }

    /**
     * Only keys present in both tables are written, each from its first update row to its first
     * master row, and that master row is then painted with color 1.
     */
    public void procReplaced() throws Exception {
        Set<String> intersection = new HashSet<String>(this.keysMaster.keySet());
        intersection.retainAll(this.keysUpdate.keySet());
        for (String key : intersection) {
            Integer masterRow = this.keysMaster.get(key).get(0);
            Integer updateRow = this.keysUpdate.get(key).get(0);
            System.out.println("   row update --> master: "
                    + inc(updateRow) + " --> "
                    + inc(masterRow)+" by key "+key);
            zReplaceRow(updateRow, masterRow);
            zChangeBackground(backgroundColors[1], 0, masterRow, this.mst.x2,
                    masterRow);

        }

    }

    /**
     * Every update row of a key is applied in turn to the key's first master row. With formula
     * masterCell+updateCell, master 5 and update rows 2 and 3 give 7, then 10.
     */
    public void procComputed() throws Exception {
        for (String key : this.keysUpdate.keySet()) {
            ArrayList<Integer> masterRows = this.keysMaster.get(key);
            Integer masterRow = masterRows == null ? null : masterRows.get(0);
            if (masterRow == null) {
                print("key not found in master " + key);
                continue;
            }

            ArrayList<Integer> list = this.keysUpdate.get(key);

            for (Integer updateRow : list) {
                zReplaceRow(updateRow, masterRow);
                zChangeBackground(backgroundColors[1], 0, masterRow,
                        this.mst.x2, masterRow);

            }
        }
    }

    /**
     * Copies the master block x1..y1 to x2..y2 so its top-left lands at destCol/destRow on the
     * same sheet, addressed by sheet index through XCellRangeMovement.copyRange.
     */
    public void zCopyMasterRange(int x1, int y1, int x2, int y2, int destCol,
                                 int destRow) throws Exception {
        try {

            XCellRangeMovement xMovement = UnoRuntime
                    .queryInterface(XCellRangeMovement.class, this.mst.xSheet);

            CellRangeAddress range = new CellRangeAddress();
            // xSheetIndex is set by getSheet, so both addresses refer to the master sheet.
            range.Sheet = (short) this.mst.xSheetIndex;
            range.StartColumn = x1;
            range.StartRow = y1;
            range.EndColumn = x2;
            range.EndRow = y2;

            CellAddress aDestCell = new CellAddress();
            aDestCell.Sheet = (short) this.mst.xSheetIndex;
            aDestCell.Column = destCol;
            aDestCell.Row = destRow;

            xMovement.copyRange(aDestCell, range);

        } catch (Exception e) {
            e.printStackTrace();
            fatalError("ERROR copying range " + aX(x1) + "/" + y1 + ","
                    + aX(x2) + "/" + y2, e.toString());
        }
    }

    /**
     * Sorts master rows y1 to y2 over columns 0 to x2 by the fields from sortFields;
     * ContainsHeader keeps row y1 in place and IsSortColumns false sorts rows, not columns.
     */
    public void procSort() throws Exception {
        if (this.masterSortColumns.size() == 0)
            return;

        TableSortField tableSortFields[] = sortFields();

        PropertyValue[] aSortDesc = new PropertyValue[3];
        aSortDesc[0] = new PropertyValue();
        aSortDesc[0].Name = "SortFields";
        aSortDesc[0].Value = tableSortFields;
        aSortDesc[1] = new PropertyValue();
        aSortDesc[1].Name = "ContainsHeader";
        aSortDesc[1].Value = new Boolean(true);

        aSortDesc[2] = new PropertyValue();
        aSortDesc[2].Name = "IsSortColumns";
        aSortDesc[2].Value = new Boolean(false);

        // The range starts at column 0, so each sort field's index equals its master column index.
        XCellRange aCellRange = this.mst.xSheet.getCellRangeByPosition(0,
                this.mst.y1, this.mst.x2, this.mst.y2);
        XSortable xSort = UnoRuntime.queryInterface(
                XSortable.class, aCellRange);
        xSort.sort(aSortDesc);

    }

    /**
     * Builds one ascending, case-insensitive, automatically typed field per sort entry, in TreeMap
     * key order, so the entry that sorts first as text is the main key.
     */
    public TableSortField[] sortFields() {
        TableSortField[] tableSortFields = new TableSortField[this.masterSortColumns
                .size()];

        try {
            int i = 0;
            for (String sortSeq : this.masterSortColumns.keySet()) {
                int column = this.masterSortColumns.get(sortSeq);

                TableSortField aSortField = new TableSortField();
                aSortField.Field = column;
                aSortField.FieldType = TableSortFieldType.AUTOMATIC;
                aSortField.IsAscending = true;
                aSortField.IsCaseSensitive = false;
                tableSortFields[i] = aSortField;
                i++;
            }

            return tableSortFields;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tableSortFields;
    }

    /**
     * Maps one capital letter to its 0-based index, 'A' to 0 and 'Z' to 25; anything else prints a
     * warning and returns -1.
     */
    public int getABCindex(String s) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int i = s.length() == 1 ? abc.indexOf(s) : -1;
        if (i < 0) {
            print("   invalid column name " + s);
        }
        return i;

    }

    /**
     * Turns a 0-based index back into a letter, e.g. 2 to 'C'; negative indexes print a warning
     * and give an empty string, and the table covers indexes 0 to 25.
     */
    public String aX(int col) {
        if (col < 0) {
            print("   invalid column index " + col);
            return "";
        }
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        return abc.substring(col, col + 1);
    }

    /**
     * Like aX but adds the master header in quotes, e.g. index 2 with header 'Qty' gives C='Qty'.
     */
    public String aM(int col) {
        if (col < 0) {
            print("   invalid column index " + col);
            return "";
        }
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String s0 = abc.substring(col, col + 1) + "=" + "'";
        String s1 = this.masterColNames_H[col] + "'";

        return s0 + s1;
    }

    /**
     * Same as aM with the header from the update definition.
     */
    public String aU(int col) {
        if (col < 0) {
            print("   invalid column index " + col);
            return "";
        }
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String s0 = abc.substring(col, col + 1) + "=" + "'";
        String s1 = this.updateColNames_A[col] + "'";

        return s0 + s1;
    }

    /**
     * Turns a 0-based row index into the 1-based row number shown in the sheet.
     */
    public String inc(int row) {
        return "" + (row + 1);
    }

    /**
     * Sets CellBackColor on the master range from x1/y1 to x2/y2, both ends inclusive, using a
     * color read from the control sheet.
     */
    public void zChangeBackground(Integer color, int x1, int y1, int x2, int y2)
            throws Exception {
        try {
            XCellRange xCR = this.mst.xSheet
                    .getCellRangeByPosition(x1, y1, x2, y2);
            XPropertySet xCPS = UnoRuntime.queryInterface(
                    XPropertySet.class, xCR);
            xCPS.setPropertyValue("CellBackColor", color);

        } catch (Exception e) {
            e.printStackTrace();
            fatalError("ERROR changing background " + aX(x1) + "/" + y1 + ","
                    + aX(x2) + "/" + y2, e.toString());
        }
    }

    /**
     * Wraps one loaded spreadsheet: the chosen sheet, its used area and table bounds, and the
     * snapshot objs. It is registered as the document's listener so that closing the document
     * clears alive.
     */
    public class CalcDoc implements XEventListener {
        public XSpreadsheetDocument xDoc;
        String docString;
        String[] xSheetNames;
        XSpreadsheets xSheets;
        public XSpreadsheet xSheet;

        public XCellRange xCellRange;
        String xSheetName;
        String xRangeName;
        int xSheetIndex;
        /**
         * Private, yet the outer class reads and writes it directly, which Java allows between a
         * nested class and its enclosing class.
         */
        private Object[][] objs;
        String fileName;
        /**
         * numRows counts the header row plus data rows; y1 is the header row and y2 the last data
         * row, as 0-based sheet rows. getCells sets them to the used area, lookForTable narrows
         * them to the table.
         */
        int numRows = 0;
        int numCols = 0;
        int y1 = 0;
        int y2 = 0;
        int x1 = 0;
        int x2 = 0;
        PelteTiaProc caller;
        boolean asTemplate;
        public boolean alive = false;

        public CalcDoc(PelteTiaProc caller, String docString,
                       boolean template, String fileName) {
            this.caller = caller;
            this.docString = docString;
            this.fileName = fileName;
            this.asTemplate = template;
        }

        /**
         * Changes numRows and y2 together by diff, but refuses and returns false if fewer than 2
         * rows, a header and one data row, would remain; numRows 2 with diff -1 gives false.
         */
        public boolean adjustRowCount(int diff) {
            if (numRows + diff < 2) {
                print("       --- leave at least one row");

                return false;
            }
            numRows += diff;
            y2 += diff;
            return true;
        }

        /**
         * Asks the document to close through XCloseable if it offers that interface; a failure is
         * printed, not thrown.
         */
        public void close() {
            XCloseable xCloseable = null;
            try {
                xCloseable = UnoRuntime.queryInterface(
                        XCloseable.class, xDoc);
                if (xCloseable != null)
                    xCloseable.close(true);
            } catch (Exception e) {
                e.printStackTrace();
                print("ERROR closing " + docString + " " + e.toString());
                return;
            }
        }

        /**
         * Looks up the column at idx within xCellRange and returns its XNamed name; getCells must
         * have set xCellRange first.
         */
        public String getColumnName(int idx) throws Exception {
            XNamed xNamedColumn = null;

            try {
                XColumnRowRange xColRowRange = UnoRuntime
                        .queryInterface(XColumnRowRange.class, this.xCellRange);
                XTableColumns xColumns = xColRowRange.getColumns();
                Object aColumnObj = xColumns.getByIndex(idx);
                xNamedColumn = UnoRuntime.queryInterface(
                        XNamed.class, aColumnObj);
            } catch (Exception e) {
                e.printStackTrace();
                fatalError("ERROR getting column " + (idx + 1), e.toString());
            }

            return xNamedColumn.getName();
        }

        /**
         * xCellRange starts at row 0, so idx is the sheet row index; a failure becomes a fatal
         * error.
         */
        public void removeRow(int idx) throws Exception {
            try {
                XColumnRowRange xColRowRange = UnoRuntime
                        .queryInterface(XColumnRowRange.class, this.xCellRange);
                XTableRows xRows = xColRowRange.getRows();
                xRows.removeByIndex(idx, 1);
            } catch (Exception e) {
                e.printStackTrace();
                fatalError("ERROR removing row " + idx, e.toString());
            }
        }

        /**
         * Inserts one empty sheet row at idx, shifting the rows at and below it down by one.
         */
        public void insertRow(int idx) throws Exception {
            try {
                // The sheet's rows, not xCellRange's: the range ends at the last used row and
                // refuses an insert below it, as below a single data row.
                XColumnRowRange xColRowRange = UnoRuntime
                        .queryInterface(XColumnRowRange.class, this.xSheet);
                XTableRows xRows = xColRowRange.getRows();
                System.out.println("" + xRows.getCount());
                xRows.insertByIndex(idx, 1);
                // The snapshot gets an empty row at the same index, so its rows stay in line with
                // the sheet's and zReplaceRow reads no other row's values.
                Object[][] rows = new Object[objs.length + 1][];
                // Rows before idx keep their position and rows from idx on shift down one,
                // mirroring the sheet.
                System.arraycopy(objs, 0, rows, 0, idx);
                System.arraycopy(objs, idx, rows, idx + 1, objs.length - idx);
                // The empty row takes the width of the first snapshot row and holds empty strings,
                // as empty cells do in the data array.
                rows[idx] = new Object[objs[0].length];
                Arrays.fill(rows[idx], "");
                objs = rows;
            } catch (Exception e) {
                e.printStackTrace();
                fatalError("ERROR inserting row " + idx, e.toString());
            }
        }

        /**
         * Finds the header row as the first row whose key-column text equals keyName, then ends
         * the table before the first empty key cell or at the last used row. Example: header at
         * index 2, entries through index 7 and index 8 empty give y1 2, y2 7, numRows 6.
         */
        public void lookForTable(String[] headers, String keyName, Integer keyCol)
                throws Exception {
            try {
                print("      look for table key: " + keyName
                        + " in column " + (keyCol + 1));
                int i = 0;
                for (i = 0; i <= objs.length; i++) {
                    // Passing the last row without finding the header throws; the catch clears
                    // xDoc and reports a fatal error.
                    if (i == objs.length)
                        throw new Exception("look for table - key " + keyName
                                + " not found in column " + keyCol);
                    String s = "" + objs[i][keyCol];
                    if (s.equals(keyName)) {
                        y1 = i;
                        break;
                    }
                }
                // The search for the end continues from the header row itself.
                for (; i <= objs.length; i++) {
                    if (i == objs.length) {
                        y2 = i - 1;
                        break;
                    }
                    String s = "" + objs[i][keyCol];
                    if (s.equals("")) {
                        y2 = i - 1;
                        break;

                    }

                }
                this.numRows = y2 - y1 + 1;
            } catch (Exception e) {
                e.printStackTrace();
                xDoc = null;
                fatalError("look for table - key " + keyName
                        + " not found in column " + (keyCol + 1), e.toString());
            }
        }

        /**
         * Moves a cursor to the end of the used area and takes the range from A1 to that cell, so
         * objs row and column indexes equal sheet indexes.
         */
        public void getCells() throws Exception {
            try {

                XCellRangeAddressable xCellRangeAddressable = null;

                XSheetCellCursor xCursor = xSheet.createCursor();
                XUsedAreaCursor xUsedCursor = UnoRuntime
                        .queryInterface(XUsedAreaCursor.class, xCursor);
                xUsedCursor.gotoEndOfUsedArea(false);

                xCellRangeAddressable = UnoRuntime
                        .queryInterface(XCellRangeAddressable.class, xCursor);
                CellRangeAddress cellRangeAddress = xCellRangeAddressable
                        .getRangeAddress();
                y1 = 0;
                y2 = cellRangeAddress.EndRow;
                x1 = 0;
                x2 = cellRangeAddress.EndColumn;
                numCols = cellRangeAddress.EndColumn + 1;
                numRows = y2 - y1 + 1;
                xCellRange = xSheet.getCellRangeByPosition(0, 0,
                        cellRangeAddress.EndColumn, cellRangeAddress.EndRow);
                XCellRangeData xData = UnoRuntime
                        .queryInterface(
                                XCellRangeData.class,
                                xCellRange);
                // The snapshot is indexed [row][column], with numbers as Double, text as String
                // and empty cells as an empty string. Later sheet edits do not reach it, except
                // where zReplaceRow writes results back and insertRow adds an empty row.
                this.objs = xData.getDataArray();
                print("      " + docString + ": number of columns/rows "
                        + numCols + "/" + numRows + " start/end column "
                        + inc(x1) + "/" + inc(x2) + " row " + inc(y1) + "/"
                        + inc(y2));
            } catch (Exception e) {
                e.printStackTrace();
                xDoc = null;
                fatalError("ERROR getting table range - document closed "
                        + docString + "/" + xSheet.toString(), e.toString());
            }
        }

        /**
         * Must run before getSheet, which reads xSheets and xSheetNames; on failure xDoc is
         * cleared and only a message is printed.
         */
        public void getSheetNames() {
            try {
                xSheets = xDoc.getSheets();
                xSheetNames = xSheets.getElementNames();
            } catch (Exception e) {
                e.printStackTrace();
                xDoc = null;
                print("ERROR getting sheet names - document closed "
                        + docString);
                return;
            }

        }

        /**
         * Checks every sheet and keeps the one whose name equals sheet; if none matches, xSheet
         * keeps its previous value, null on first use, and getCells then fails.
         */
        public void getSheet(String sheet) {

            try {
                print("      " + docString + " - sheet: " + sheet);
                XIndexAccess oIndexSheets = UnoRuntime
                        .queryInterface(XIndexAccess.class, xSheets);
                for (int i = 0; i < oIndexSheets.getCount(); i++) {
                    XSpreadsheet oIndexSheet = UnoRuntime
                            .queryInterface(XSpreadsheet.class,
                                    oIndexSheets.getByIndex(i));
                    if (xSheetNames[i].equals(sheet)) {
                        xSheet = oIndexSheet;
                        xSheetName = xSheetNames[i];
                        xSheetIndex = i;
                    }
                    System.out.println("sheet/index " + xSheetNames[i] + "/" + i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                xDoc = null;
                print("ERROR getting sheet - document closed " + docString
                        + "/" + sheet);
            }
        }

        public void open(XComponentLoader xComponentLoader) {
            print("------  " + docString + " document load: " + fileName);
            try {
                PropertyValue[] loadProps;
                // The master opens as a template in a new view, so edits go to a new document
                // based on the file rather than the file itself.
                if (this.asTemplate) {
                    loadProps = new PropertyValue[2];
                    loadProps[0] = new PropertyValue();
                    loadProps[0].Name = "AsTemplate";
                    loadProps[0].Value = new Boolean(true);
                    loadProps[1] = new PropertyValue();
                    loadProps[1].Name = "OpenNewView";
                    loadProps[1].Value = new Boolean(true);
                } else {
                    loadProps = new PropertyValue[2];
                    loadProps[0] = new PropertyValue();
                    loadProps[0].Name = "Hidden";
                    loadProps[0].Value = new Boolean(true);
                    loadProps[1] = new PropertyValue();
                    loadProps[1].Name = "ReadOnly";
                    loadProps[1].Value = new Boolean(true);
                }
                // '_blank' loads into a new frame; this object is then added as a listener so
                // disposing is called when the document goes away.
                XComponent comp = xComponentLoader.loadComponentFromURL(
                        fileName, "_blank", 0, loadProps);
                comp.addEventListener(this);
                xDoc = UnoRuntime.queryInterface(
                        XSpreadsheetDocument.class, comp);
                this.alive = true;
            } catch (Exception e) {
                e.printStackTrace();
                xDoc = null;
                print("ERROR loading " + docString + " file " + fileName);
            }
        }

        /**
         * Called by the office when the document is disposed; it reports the closing and marks the
         * wrapper as no longer alive.
         */
        @Override
        public void disposing(EventObject arg0) {
            caller
                    .print("document closed by user - program is restarted: "
                            + docString);
            this.alive = false;
            System.out.println("disposing " + this.docString);
        }
    }

}
