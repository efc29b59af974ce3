/*
 * Builds a Swing window where the user picks three spreadsheet files (control, update and master)
 * and one sheet in each, then passes the three chosen sheet names to PelteTiaProc.start. In the
 * jButton, jFileName and jComboSheet arrays, index 0 is control, 1 is update and 2 is master. Each
 * select button opens a file chooser, shows the chosen path, asks PelteTiaProc to load the file
 * and fills that row's combo with the loaded object's sheet names, or clears the row when loading
 * yields null. Run needs all three paths filled and all three loaded objects alive. Handler errors
 * are written to the message pane through PelteTiaProc.print.
 */
package pelteTia;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

public class PelteTia extends JFrame {
	public JButton [] jButton;
	public JButton jButtonRun;
	public JComboBox [] jComboSheet;
	public JFormattedTextField [] jFileName;
	private JLabel jLabel1;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	public JScrollPane jScrollPane1;
	public JTextPane jTextPane1;
	public String jTextPane1Control;
	@SuppressWarnings("FieldMayBeFinal")
	private PelteTiaProc pelteTiaProc;
	/**
	 * The last file chosen through any of the three buttons. It is shared by all rows and used as
	 * the starting selection of the next dialog.
	 */
	private String path;
	/**
	 * Set by resetFileDisplays and cleared at the start of each run, so it only reflects the alive
	 * checks of the current run.
	 */
	private boolean invalidFile;

	@SuppressWarnings("LeakingThisInConstructor")
        public PelteTia() {
		path = "C:/Users/user/MyApps/PelteTia/dist/samples/inventory/";
		// The arrays must exist before initComponents, which fills every slot. The size 3 matches
		// the loops in initComponents and buttonRun.
		jButton = new JButton [3];
		jComboSheet = new JComboBox [3];
		jFileName = new JFormattedTextField [3];
		initComponents();
		// Created after initComponents() because it needs jTextPane1. The listeners only read
		// pelteTiaProc when pressed, so they can be wired before it exists.
		pelteTiaProc = new PelteTiaProc(this, jTextPane1);
	}

	private void initComponents() {
		setTitle("PelteTia");
		jButtonRun = new JButton();
		jButtonRun.setText("run");
		// The handlers listen for mouse presses rather than button actions, so they fire when the
		// mouse goes down over the button.
		jButtonRun.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				try {
					buttonRun(evt);
				}
				catch (Exception e) {
					e.printStackTrace();
					pelteTiaProc.print(e.toString());
				}
			}
		});
		// Creates the field, combo and button for each of the three rows. The buttons' final
		// labels and listeners are set further down.
		for (int i=0; i<3; i++) {
			jFileName[i] = new JFormattedTextField();
			jComboSheet[i] = new JComboBox <String> ();
			jButton[i] = new JButton("select");
		}
		
		jLabel1 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();

		Font labelFont = new Font("Tahoma", Font.BOLD, 24);
		jLabel1.setText("Merge Spreadsheets by Key Matching");
		jLabel1.setFont(labelFont);
		// labelFont is reassigned only after jLabel1 has taken the 24-point font, so the title
		// keeps it and the three headers get 14 points.
		labelFont = new Font("Tahoma", Font.BOLD, 14);
		jLabel5.setText("select file");
		jLabel6.setText("sheet");
		jLabel7.setText("messages");
		jLabel5.setFont(labelFont);
		jLabel6.setFont(labelFont);
		jLabel7.setFont(labelFont);

		jScrollPane1 = new JScrollPane();
		jTextPane1 = new JTextPane();

		// Closing the window ends the whole program.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		jButton[0].setText("control");
		jButton[0].addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				try {
					buttonControl(evt);
				}
				catch (Exception e) {
					e.printStackTrace();
					pelteTiaProc.print(e.toString());
				}
			}
		});
		jButton[1].setText("update");
		jButton[1].addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				try {
					buttonUpdate(evt);
				}
				catch (Exception e) {
					e.printStackTrace();
					pelteTiaProc.print(e.toString());
				}
			}
		});
		jButton[2].setText("master");
		jButton[2].addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				try {
					buttonMaster(evt);
				}
				catch (Exception e) {
					e.printStackTrace();
					pelteTiaProc.print(e.toString());
				}
			}
		});
		// The message pane sits inside the scroll pane, so long output scrolls instead of growing
		// the window.
		jScrollPane1.setViewportView(jTextPane1);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Columns, left to right: each select button followed by its path field (the control field
		// is 443 wide), then the sheet combos at 136 wide. Below them come the messages label with
		// run pushed to the right, and the scroll pane.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(jLabel1)
							.addContainerGap())
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
									.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
										.addGroup(layout.createSequentialGroup()
											.addComponent(jButton[2])
											.addGap(18, 18, 18)
											.addComponent(jFileName[2]))
										.addGroup(layout.createSequentialGroup()
											.addComponent(jButton[1])
											.addGap(18, 18, 18)
											.addComponent(jFileName[1]))
										.addGroup(layout.createSequentialGroup()
											.addComponent(jButton[0])
											.addGap(18, 18, 18)
											.addComponent(jFileName[0], GroupLayout.PREFERRED_SIZE, 443, GroupLayout.PREFERRED_SIZE)))
										
									.addGap(17, 17, 17)
									.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
										.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
											.addComponent(jLabel6)
											.addComponent(jComboSheet[1], 0, 136, Short.MAX_VALUE)
											.addComponent(jComboSheet[0], 0, 136, Short.MAX_VALUE))
											.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
										.addComponent(jComboSheet[2], 0, 136, Short.MAX_VALUE)
									)
								)
								.addGroup(layout.createSequentialGroup()
									.addGap(1, 1, 1)
									.addComponent(jLabel7)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 540, Short.MAX_VALUE)
									.addComponent(jButtonRun, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 695, Short.MAX_VALUE))
							.addGap(109, 109, 109))
				)));
		// Rows, top to bottom: the title, the two headers, then the three button, combo and field
		// rows aligned on text baseline. After that come run, the messages label and a scroll pane
		// fixed at 387 high.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addGap(31, 31, 31)
					.addComponent(jLabel1)
					.addGap(36, 36, 36)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabel5)
						.addComponent(jLabel6))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jButton[0])
						.addComponent(jComboSheet[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jFileName[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jButton[1])
						.addComponent(jComboSheet[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jFileName[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jButton[2])
						.addComponent(jComboSheet[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jFileName[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(51, 51, 51)
					.addComponent(jButtonRun)
					.addGap(37, 37, 37)
					.addComponent(jLabel7)
					.addGap(18, 18, 18)
					.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 387, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(35, Short.MAX_VALUE))
			);
		// Sizes the frame to the preferred sizes that the layout above computes.
		pack();
	}

	/**
	 * Unlike update and master, this handler catches its own errors, so a failure while loading
	 * also clears the control row and prints a stop message.
	 */
	private void buttonControl(MouseEvent evt) {
		try {
			String fs = chooseFile(0);
			if (fs==null) return;
			pelteTiaProc.loadControl(fs);
			// getSheetNames runs before xSheetNames is handed to the combo. A null ctl means
			// loading failed, so the path and sheet list are blanked.
			if (pelteTiaProc.ctl!=null) {
				pelteTiaProc.ctl.getSheetNames();
				jComboSheet[0].setModel(new javax.swing.DefaultComboBoxModel<>(pelteTiaProc.ctl.xSheetNames));
			}
			else {
				jFileName[0].setText("");
				jComboSheet[0].setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "" }));
			}
		}
		catch (Exception e) {
			// A one-item model holding an empty string leaves the combo blank but still
			// selectable.
			jFileName[0].setText("");
			jComboSheet[0].setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "" }));
			pelteTiaProc.print("stop --- ERROR processing control file " + e.toString());
		}
	}

	/**
	 * This handler has no catch of its own. Exceptions reach the listener, which prints them but
	 * leaves the row's path and combo as they were.
	 */
	private void buttonUpdate(MouseEvent evt) {
		String fs = chooseFile(1);
		if (fs==null) return;
		pelteTiaProc.loadUpdate(fs);
		if (pelteTiaProc.upd!=null) {
			pelteTiaProc.upd.getSheetNames();
			jComboSheet[1].setModel(new javax.swing.DefaultComboBoxModel<>(pelteTiaProc.upd.xSheetNames));
		}
		else {
			jFileName[1].setText("");
			jComboSheet[1].setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "" }));
		}
	}

	private void buttonMaster(MouseEvent evt) {
		String fs = chooseFile(2);
		if (fs==null) return;
		pelteTiaProc.loadMaster(fs);
		if (pelteTiaProc.mst!=null) {
			pelteTiaProc.mst.getSheetNames();
			jComboSheet[2].setModel(new javax.swing.DefaultComboBoxModel<>(pelteTiaProc.mst.xSheetNames));
		}
		else {
			jFileName[2].setText("");
			jComboSheet[2].setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "" }));
		}
	}

	/**
	 * The combo's entries come only from the map's keys. The lists stored as values are ignored.
	 */
	private void setComboSheet(int idx, Map<String,ArrayList<String>> combo) {
		if (combo==null) combo.clear();
		@SuppressWarnings("unchecked")
		Set<String> sheets = new HashSet(combo.keySet());
		jComboSheet[idx].setModel(
			new javax.swing.DefaultComboBoxModel<>(sheets.toArray(new String [sheets.size()])));
	}

	/**
	 * Returns null when the dialog is cancelled or fails. In that case the row's text field is
	 * left unchanged, so an earlier choice stays displayed.
	 */
	private String chooseFile(int idx) {
		try {
			JFileChooser jFileChooser1 = new JFileChooser();
			jFileChooser1.setDialogType(JFileChooser.OPEN_DIALOG);
			jFileChooser1.setName("jFileChooser1");
			jFileChooser1.setSelectedFile(new File(path));
			int retval = jFileChooser1.showDialog(PelteTia.this, null);
			if (retval == JFileChooser.APPROVE_OPTION) {
				File f = jFileChooser1.getSelectedFile();
				// The canonical path is remembered, so the next dialog of any row opens at this
				// file.
				path = f.getCanonicalPath();
				jFileName[idx].setText(path);
				return "file:///"+path;
			}
			else {
				// setText replaces everything in the message pane, not just the last line.
				jTextPane1.setText("no input File selected");
				return null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
         pelteTiaProc.print(e.toString());
			return null;
		}
	}

	/**
	 * Validation happens in two stages: first every path field must be filled, then every loaded
	 * object must report alive.
	 */
	private void buttonRun(MouseEvent evt) {
		try {
			for (int i=0; i<3; i++) {
				if (jFileName[i].getText().equals("")) {
					jTextPane1.setText("ERROR: select all files");
					return;
				}
			}
			// Every check below runs, so each dead file prints its own "invalid" line before the
			// block that clears all rows.
			invalidFile = false;
			if (!pelteTiaProc.ctl.alive) resetFileDisplays("control", 0);
			if (!pelteTiaProc.upd.alive) resetFileDisplays("update",  1);
			if (!pelteTiaProc.mst.alive) resetFileDisplays("master",  2);
			if (invalidFile) {
				resetFileDisplays("control", 0);
				resetFileDisplays("update", 1);
				resetFileDisplays("master", 2);
				// A fresh PelteTiaProc discards all three loaded files, so the user must choose
				// each file again even if only one was dead.
				pelteTiaProc = new PelteTiaProc(PelteTia.this, jTextPane1);
				return;
			}
			// The combos hold String items, so the casts match what the select handlers put in.
			pelteTiaProc.start((String) jComboSheet[0].getSelectedItem(),
				(String) jComboSheet[1].getSelectedItem(), (String) jComboSheet[2].getSelectedItem());
		}
		catch (Exception e) {
			// Only a fixed message is shown here; the exception text is not printed.
			pelteTiaProc.print("stop --- run ERROR");
		}
	}

	/**
	 * Marks the run invalid, reports which file failed and blanks that row's path and sheet list.
	 */
	private void resetFileDisplays(String fn, int idx) {
		invalidFile = true;
		pelteTiaProc.print(fn+" invalid");
		jFileName[idx].setText("");
		jComboSheet[idx].setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "" }));
	}

	public static void main(String args[]) {
		// The frame is built on the event dispatch thread, where Swing components are meant to be
		// created and changed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					new PelteTia().setVisible(true);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
