/*
 * Checks two things against a running office. The window connects and refuses to run before files
 * are chosen, and a control document loads its four sheet names but is refused when loaded as an
 * update document. url() turns a sample name into the file URL the loaders take.
 */
package pelteTia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/**
 * The start and load jobs, against the real office that Bootstrap.bootstrap() starts.
 */
public class PelteTiaTest {

    /**
     * The path is resolved against the working directory, so the tests expect samples/inventory to
     * sit under it.
     */
    static String url(String name) throws Exception {
        // As PelteTia.chooseFile() hands it on.
        return "file:///" + new File("samples/inventory/" + name).getCanonicalPath();
    }

    @Test
    public void windowConnectsAndRunAsksForAllFiles() {
        PelteTia window = new PelteTia();
        try {
            assertTrue(window.jTextPane1.getText().contains("Connected to a running office ..."));
            // A synthetic press goes straight to the button. assertEquals on the whole text shows
            // that the error replaced the connect message.
            window.jButtonRun.dispatchEvent(new MouseEvent(window.jButtonRun,
                    MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            assertEquals("ERROR: select all files", window.jTextPane1.getText());
        } finally {
            window.dispose();
        }
    }

    @Test
    public void controlLoadsItsSheetsAndCannotBeLoadedAsUpdate() throws Exception {
        JTextPane pane = new JTextPane();
        PelteTiaProc proc = new PelteTiaProc(null, pane);
        proc.loadControl(url("control.fods"));
        proc.ctl.getSheetNames();
        assertArrayEquals(new String[] { "merge", "merge init", "compute", "massUpdate" },
                proc.ctl.xSheetNames);

        proc.loadUpdate(url("control.fods"));
        assertTrue(pane.getText().contains("ERROR " + url("control.fods") + " loaded as control"));
        // The refused load leaves upd null, so only ctl is closed below.
        assertNull(proc.upd);
        proc.ctl.close();
    }
}
