/*
 * Runs each of the four control sheets of the inventory samples and checks the master sheet
 * afterwards. run() loads the control, update and master documents in that order, reads their
 * sheet names, and starts the chosen control sheet with the "delivery" update sheet and the master
 * sheet named in mstSheet. rows() and color() then read back each master row's key, name, stock,
 * old stock and background color. close() shuts all three documents after every test.
 */
package pelteTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pelteTia.PelteTiaTest.url;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.star.beans.XPropertySet;
import com.sun.star.table.XCell;
import com.sun.star.uno.UnoRuntime;

/**
 * The control sheet's operations on the samples, loaded and run as PelteTia's buttons do.
 */
public class PelteTiaProcTest {
    JTextPane pane = new JTextPane();
    PelteTiaProc proc = new PelteTiaProc(null, pane);
    String mstSheet = "stock";

    /**
     * Each document's getSheetNames() runs right after its load; PelteTiaTest shows that it fills
     * xSheetNames. The whole pane text is the assertion message, so a failed run prints its log.
     */
    void run(String ctlSheet) throws Exception {
        proc.loadControl(url("control.fods"));
        proc.ctl.getSheetNames();
        proc.loadUpdate(url("update.fods"));
        proc.upd.getSheetNames();
        proc.loadMaster(url("master.fods"));
        proc.mst.getSheetNames();
        proc.start(ctlSheet, "delivery", mstSheet);
        assertTrue(pane.getText().contains("======= end process"), pane.getText());
    }

    /** The master's rows under the header row 3, as "Nr Name Stock Old stock". */
    List<String> rows() throws Exception {
        List<String> rows = new ArrayList<String>();
        // Row index 3 is zero-based. The loop stops at the first row whose column 0 formula is
        // empty, so a gap in the keys ends the list early.
        for (int row = 3; !proc.mst.xSheet.getCellByPosition(0, row).getFormula().equals(""); row++) {
            XCell name = proc.mst.xSheet.getCellByPosition(1, row);
            rows.add((int) proc.mst.xSheet.getCellByPosition(0, row).getValue() + " " + name.getFormula()
                    + " " + (int) proc.mst.xSheet.getCellByPosition(2, row).getValue()
                    + " " + (int) proc.mst.xSheet.getCellByPosition(3, row).getValue());
        }
        return rows;
    }

    int color(int row) throws Exception {
        XPropertySet cell = UnoRuntime.queryInterface(XPropertySet.class,
                proc.mst.xSheet.getCellByPosition(0, row));
        // Only column 0 is read, so a row's color is the color of its key cell.
        return (Integer) cell.getPropertyValue("CellBackColor");
    }

    @AfterEach
    void close() {
        proc.ctl.close();
        proc.upd.close();
        proc.mst.close();
    }

    @Test
    public void mergeReplacesRemovesInsertsAndSorts() throws Exception {
        run("merge");
        // Both 101 rows are kept, in this order. 105 Rivet is inserted at the end with old stock
        // 0.
        assertEquals(List.of("101 Nut 25 20", "101 Nut 15 15", "102 Washer 37 30", "105 Rivet 9 0"), rows());
        // Rows 3 to 6 end with color indexes 1, 0, 1 and 2. The inserted Rivet row is the only one
        // with index 2.
        assertEquals(List.of(proc.backgroundColors[1], proc.backgroundColors[0], proc.backgroundColors[1],
                proc.backgroundColors[2]), List.of(color(3), color(4), color(5), color(6)));
        assertTrue(pane.getText().contains("operation: merge insert delete old"), pane.getText());
        assertTrue(pane.getText().contains("duplicate key: 101.0/"));
    }

    @Test
    public void mergeInsertsBelowTheOnlyDataRowOfAMaster() throws Exception {
        mstSheet = "one row";
        run("merge");
        // The master holds only 103 Bolt. 101, 102 and 105 are inserted around it with old stock
        // 0.
        assertEquals(List.of("101 Nut 5 0", "102 Washer 7 0", "103 Bolt 10 10", "105 Rivet 9 0"), rows());
    }

    @Test
    public void mergeInitZeroesUnmatchedRowsAndInsertsNone() throws Exception {
        run("merge init");
        assertEquals(List.of("101 Nut 25 20", "101 Nut 15 15", "102 Washer 37 30", "103 Bolt 0 10",
                "104 Screw 0 40"), rows());
        assertTrue(pane.getText().contains("do not insert new rows"));
    }

    @Test
    public void computeAddsEveryUpdateRowIntoTheFirstMasterRow() throws Exception {
        run("compute");
        // The first 101 row ends at 26 where merge gives 25. The second 101 row keeps 15.
        assertEquals(List.of("101 Nut 26 20", "101 Nut 15 15", "102 Washer 37 30", "103 Bolt 10 10",
                "104 Screw 40 40"), rows());
        assertTrue(pane.getText().contains("key not found in master 105.0/"));
    }

    @Test
    public void massUpdateWritesEveryMasterRowOfAKeyAndSkipsUnknownKeys() throws Exception {
        run("massUpdate");
        // Both 101 rows get a stock value, and old stock is 0 on every row. Row 7, the second Nut
        // row, gets color index 1.
        assertEquals(List.of("103 Bolt 10 0", "101 Nut 25 0", "102 Washer 37 0", "104 Screw 40 0",
                "101 Nut 20 0"), rows());
        assertEquals(proc.backgroundColors[1], color(7));
        assertTrue(pane.getText().contains("key not found in master 105.0/"));
    }
}
