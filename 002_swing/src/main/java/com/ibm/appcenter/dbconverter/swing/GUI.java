/*
 * Builds a Swing window that edits one shared Config object and runs the conversion from it. The
 * constructor writes default source, target and log-file values into the Config, then createPanel
 * reads them into the text fields, and registerKnownDrivers fills the per-driver map. Field and
 * button listeners write their values back into the Config. The three target handlers share the
 * mDuringTargetUpdate flag and the drivers map, which remembers a connection string per driver
 * class, and each ends by rebuilding the properties table from the Config. The start button runs
 * Reader.convert on a worker thread while its output goes to a text area whose print stream the
 * Config carries.
 */
package com.ibm.appcenter.dbconverter.swing;

import com.ibm.appcenter.dbconverter.Config;
import com.ibm.appcenter.dbconverter.Util;
import com.ibm.appcenter.dbconverter.derby50.Reader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Swing GUI facade for the converter.
 */
public class GUI extends JFrame {

	/** Serial UID. */
	private static final long serialVersionUID = 482302972046120555L;

	/** The configuration data object. */
	Config mConfig;
	
	/** The table header array. */
	String[] mTableHeader = null;

	/** The table used for target properties. */
	JTable mTargetPropsTable = null;
	
	/** The field used for specifying the target database or URL. */
	JTextField mTargetTextField = null;
	
	/** The "file-select" button just next to the "target" field. */
	JButton mTargetFileSelButton = null;
	
	/** 
	 * Indicates whether we are updating the targetDriver/target/targetProperties
	 * elements. This is used to prevent recursive updates.
	 */
	boolean mDuringTargetUpdate = false;
	

	/**
	 * Main method.
	 * 
	 * @param args The command line arguments (not used)
	 */
	public static void main(String[] args) {
		// Starts from a fresh Config; the constructor fills in defaults and shows the window, so
		// nothing else is needed here.
		Config config = new Config();
		new GUI(config);
	}

	/**
	 * Create the GUI, based on the configuration.
	 * 
	 * @param pConfig The configuration to be used
	 */
	public GUI(Config pConfig) {

		mConfig = pConfig;
		// Default source for non-Windows systems; it is replaced below only when the os.name
		// property starts with "Windows".
		String defaultSource = "/var/ibm/Ralsalor/derby/APPCNTR"; //$NON-NLS-1$ 
		try {
			// A failing property lookup, such as a SecurityException, is swallowed by the catch
			// below, and the non-Windows default then stays in effect.
			String os = System.getProperty("os.name"); //$NON-NLS-1$
			// Use Windows default path for source database (if OS is windows)
			if (os != null && os.startsWith("Windows")) {
				defaultSource = "C:/Documents and Settings/All Users/Application Data/IBM/Ralsalor/derby/APPCNTR";
			}
		}
		catch (Throwable th) {
			// ignore
		}
		// These defaults must reach the Config before createPanel runs, because each text field is
		// initialised from the matching Config getter.
		mConfig.setSource(defaultSource); //$NON-NLS-1$ 
		mConfig.setTarget("/var/ibm/Ralsalor/derby/APPCENTER"); //$NON-NLS-1$ 
		mConfig.setLogFile(""); //$NON-NLS-1$
		
		setTitle( getString("frameTitle") ); //$NON-NLS-1$
		setSize(600, 700);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// createPanel also hands the Config the print stream of the log area, so conversion output
		// can only be shown once this has run.
		getContentPane().add(createPanel());
		// Called after the panel exists; registerDriver uses put, so it replaces any entry of the
		// same name that getDriver may already have created with generic values.
		registerKnownDrivers();
		// Shown last, so the frame appears with its full content.
		setVisible(true);
	}

	
	/**
	 * Create the GUI panel. This includes the "source/target" fields,
	 * the log-file and verbosity levels, and the data entities you want to convert.
	 * 
	 * @return The GUI panel
	 */
	private JPanel createPanel() {

		// Collects the buttons whose widths ensureButtonsSameWidth equalises at the end; the start
		// button is deliberately left out of this list.
		final ArrayList<JButton> buttons = new ArrayList<JButton>();
		final JPanel mainPanel = new JPanel(new GridBagLayout());
		
		final JPanel sourceTargetPanel = new JPanel(new GridBagLayout());
		TitledBorder title = BorderFactory.createTitledBorder(
			getString("databases.BorderTitle")); //$NON-NLS-1$
		title.setTitleJustification(TitledBorder.LEADING);
		sourceTargetPanel.setBorder(title);

		
		final JPanel logPanel = new JPanel(new GridBagLayout());
		title = BorderFactory.createTitledBorder(
			getString("messages.BorderTitle")); //$NON-NLS-1$
		title.setTitleJustification(TitledBorder.LEADING);
		logPanel.setBorder(title);
		

		final JPanel checkBoxPanel = new JPanel(new GridBagLayout());
		title = BorderFactory.createTitledBorder(
			getString("whatToConvert.BorderTitle")); //$NON-NLS-1$
		title.setTitleJustification(TitledBorder.LEADING);
		checkBoxPanel.setBorder(title);
		
		final JPanel startPanel = new JPanel(new BorderLayout());
		
		// One constraints object is reused for every panel, so each section must reset every
		// gridx, gridy, gridwidth and gridheight it relies on, because values left over from the
		// previous section carry into the next.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.ipadx = 2;
		constraints.ipady = 2;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.gridx = 0;
		constraints.gridy = 0;
		
		// add all 4 panels in a column
		mainPanel.add(sourceTargetPanel, constraints);
		// Raising gridy in column 0 stacks the four panels vertically, in the order they are
		// added.
		constraints.gridy++;
		mainPanel.add(logPanel, constraints);
		constraints.gridy++;
		mainPanel.add(checkBoxPanel, constraints);
		constraints.gridy++;
		mainPanel.add(startPanel, constraints);
	
		// ---------------------------
		// sourceTargetPanel
		// ---------------------------

		int gridRow = 0;
		// In sourceTargetPanel, column 0 holds labels, column 1 the text fields and column 2 the
		// buttons; gridRow counts the rows.
		constraints.gridx = 0;
		constraints.gridy = gridRow;
		
		// source
		JLabel label = new JLabel( getString("source.Label") ); //$NON-NLS-1$
		label.setToolTipText(getString("source.Tooltip")); //$NON-NLS-1$
		sourceTargetPanel.add(label, constraints);
		
		constraints.gridx = 1;
		final JTextField source = new JEnhancedTextField(mConfig.getSource(), 25);
		sourceTargetPanel.add(source, constraints);
		source.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The Config sees typed text only when the field fires its action event; the file
				// chooser below sets both the field and the Config itself.
				mConfig.setSource( source.getText().trim() );
			}
		});

		constraints.gridx = 2;
		JButton button = new JButton( getString("fileSelectionButton") ); //$NON-NLS-1$
		buttons.add(button);
		sourceTargetPanel.add(button, constraints);
		button.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JFileChooser chooser = new JFileChooser();
				// set the current directory, if the source points at a directory
				try {
					// A null source makes new File throw, and the catch then leaves the chooser at
					// its default directory; a path naming a file is handled by JFileChooser,
					// which falls back to a parent directory.
					File dir = new File( mConfig.getSource() );
					chooser.setCurrentDirectory(dir);
				}
				catch (Throwable th) {
					// ignore
				}
				chooser.setDialogTitle( getString("source.fileSelTitle") ); //$NON-NLS-1$
				chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				// setText does not fire the field's action listener, so the chosen path is also
				// written to the Config directly.
				if ( chooser.showOpenDialog(GUI.this) == JFileChooser.APPROVE_OPTION) {
					String path = chooser.getSelectedFile().getAbsolutePath();
					source.setText(path);
					mConfig.setSource(path);
				}
			}
		});
		
		// separator
		gridRow++;
		constraints.gridx = 0;
		constraints.gridy = gridRow;
		// The separator spans all three columns; gridwidth is set back to 1 for the next row.
		constraints.gridwidth = 3;
		sourceTargetPanel.add( new JSeparator(JSeparator.HORIZONTAL), constraints );
		
		// target driver class name
		gridRow++;
		constraints.gridx = 0;
		constraints.gridy = gridRow;
		constraints.gridwidth = 1;
		label = new JLabel( getString("targetDriver.Label") ); //$NON-NLS-1$
		label.setToolTipText(getString("targetDriver.Tooltip")); //$NON-NLS-1$
		sourceTargetPanel.add(label, constraints);

		constraints.gridx = 1;
		final JTextField targetDriver = new JEnhancedTextField( mConfig.getTargetDriverClassName(), 25 );
		sourceTargetPanel.add(targetDriver, constraints);
		targetDriver.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Passes null as the field to update because this field already shows the typed
				// name.
				actWhenTargetDriverSelected( targetDriver.getText().trim(), null );
			}
		});
		
		constraints.gridx = 2;
		button = new JButton( getString("driverSelectionButton") ); //$NON-NLS-1$
		buttons.add(button);
		sourceTargetPanel.add(button, constraints);
		button.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int messageType = JOptionPane.QUESTION_MESSAGE;
				String current = mConfig.getTargetDriverClassName();
				// The list holds only driver classes that can be loaded, or a single message entry
				// when none can.
				String[] drivers = getPredefinedAvailableDrivers();
				// show the list of the 'predefined'/'available' drivers.
				String driver = (String)JOptionPane.showInputDialog(
					GUI.this,
					getString("selectTargetDriver.Label"), //$NON-NLS-1$
					getString("selectTargetDriverDialog.Title"), //$NON-NLS-1$
					messageType,
					null,
					drivers,
					current);
				// showInputDialog returns null on cancel, so the driver setting then stays
				// unchanged.
				if (driver != null) {
					// Passing the field lets the handler write the chosen name into it, since the
					// dialog does not touch the field.
					actWhenTargetDriverSelected( driver, targetDriver );
				}
			}
		});

		// target database/url
		gridRow++;
		constraints.gridx = 0;
		constraints.gridy = gridRow;
		label = new JLabel( getString("target.Label") ); //$NON-NLS-1$
		label.setToolTipText( getString("target.Tooltip") ); //$NON-NLS-1$
		sourceTargetPanel.add(label, constraints);

		constraints.gridx = 1;
		// Kept in a field because actWhenTargetDriverSelected and actWhenTargetFileSelection
		// rewrite its text with the connection string.
		mTargetTextField = new JEnhancedTextField( mConfig.getTargetConnection(), 25);
		sourceTargetPanel.add(mTargetTextField, constraints);
		mTargetTextField.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				actWhenTargetConnectionSelected( mTargetTextField.getText().trim() );
			}
		});
		
		constraints.gridx = 2;
		// Kept in a field so actWhenTargetDriverSelected can enable it only for drivers that have
		// a file schema.
		mTargetFileSelButton = new JButton( getString("fileSelectionButton") ); //$NON-NLS-1$
		buttons.add(mTargetFileSelButton);
		sourceTargetPanel.add(mTargetFileSelButton, constraints);
		mTargetFileSelButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JFileChooser chooser = new JFileChooser();
				// set the current directory, if the target points at a directory
				try {
					File dir = new File( mConfig.getTarget() );
					chooser.setCurrentDirectory(dir);
				}
				catch (Throwable th) {
					// ignore
				}
				chooser.setDialogTitle( getString("target.fileSelTitle") ); //$NON-NLS-1$
				chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				// A save dialog lets the user type a path that does not exist yet, unlike the open
				// dialog used for the source.
				if ( chooser.showSaveDialog(GUI.this) == JFileChooser.APPROVE_OPTION) {
					String path = chooser.getSelectedFile().getAbsolutePath();
					// The field is not set to the path here; the handler stores the path as the
					// target and shows the resulting connection string in the field instead.
					actWhenTargetFileSelection( path );
				}
			}
		});
		

		// target user
		gridRow++;
		constraints.gridx = 0;
		constraints.gridy = gridRow;
		label = new JLabel( getString("targetUser.Label") ); //$NON-NLS-1$
		label.setToolTipText( getString("targetUser.Tooltip") ); //$NON-NLS-1$
		sourceTargetPanel.add(label, constraints);

		constraints.gridx = 1;
		final JTextField targetUser = new JEnhancedTextField( mConfig.getTargetUser(), 25);
		sourceTargetPanel.add(targetUser, constraints);
		targetUser.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mConfig.setTargetUser( targetUser.getText().trim() );
				// The properties table is rebuilt from the Config after each change, so it
				// reflects whatever getTargetPropertiesForTable derives from the new values.
				updateTargetPropertiesDisplay();
			}
		});
		

		// target password
		gridRow++;
		constraints.gridx = 0;
		constraints.gridy = gridRow;
		label = new JLabel( getString("targetPassword.Label") ); //$NON-NLS-1$
		label.setToolTipText( getString("targetPassword.Tooltip") ); //$NON-NLS-1$
		sourceTargetPanel.add(label, constraints);

		constraints.gridx = 1;
		final JTextField targetPassword = new JEnhancedTextField( mConfig.getTargetPassword(), 25 );
		sourceTargetPanel.add(targetPassword, constraints);
		targetPassword.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mConfig.setTargetPassword( targetPassword.getText().trim() );
				updateTargetPropertiesDisplay();
			}
		});
		
		// target additional properties
		gridRow++;
		constraints.gridx = 0;
		constraints.gridy = gridRow;
		constraints.gridwidth = 3;
		// The properties label gets a 12-pixel top gap; the old insets are restored for the table
		// row.
		Insets oldInsets = constraints.insets;
		constraints.insets = new Insets(12, 3, 3, 3);
		label = new JLabel( getString("targetProperties.Label") ); //$NON-NLS-1$
		label.setToolTipText( getString("targetProperties.Tooltip") ); //$NON-NLS-1$
		sourceTargetPanel.add(label, constraints);

		gridRow++;
		constraints.gridx = 0;
		constraints.gridy = gridRow;
		// The table spans two columns and two rows, so the Add and Remove buttons can stack in
		// column 2 beside it.
		constraints.gridwidth = 2;
		constraints.gridheight = 2;
		constraints.insets = oldInsets;
		// Cells are read-only; properties change only through the Add and Remove dialogs, which
		// update the Config and rebuild the model.
		DefaultTableModel tableModel = new DefaultTableModel() {
    		public boolean isCellEditable(int i, int j) {
    			return false;
    		}
    	};
		// pad each header with a space at start and end
		mTableHeader = new String[] {
			" " + getString("propertyKey.TableHeader") + " ", //$NON-NLS-1$ //$NON-NLS-2$
			" " + getString("propertyValue.TableHeader") + " " //$NON-NLS-1$ //$NON-NLS-2$
		};
		tableModel.setDataVector(
			mConfig.getTargetPropertiesForTable(), 
			mTableHeader 
		);
		mTargetPropsTable = new JTable(tableModel);
		mTargetPropsTable.setFillsViewportHeight(true);
		// With auto-resize off, the preferred widths from calcTargetPropsTableColumnSizes are
		// kept, and the scroll pane scrolls horizontally when the columns are wider than the view.
		mTargetPropsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		calcTargetPropsTableColumnSizes();
      
		JTableHeader thead = mTargetPropsTable.getTableHeader();
		// Changes the header's default renderer in place, so header text for both columns is
		// aligned to the leading edge.
		DefaultTableCellRenderer headRenderer = (DefaultTableCellRenderer) thead.getDefaultRenderer();
        headRenderer.setHorizontalAlignment(SwingConstants.LEADING);

        JScrollPane targetPropsScroll = new JScrollPane(mTargetPropsTable);
        // Fixes the visible table area at 300 by 80 pixels; more rows scroll.
        targetPropsScroll.setPreferredSize( new Dimension(300, 80) );
        sourceTargetPanel.add(targetPropsScroll, constraints);
		
		// The Add button takes the first of the two table rows in column 2.
		constraints.gridx = 2;
		constraints.gridheight = 1;
		button = new JButton( getString("targetPropertiesAddButton") ); //$NON-NLS-1$
		buttons.add(button);
		sourceTargetPanel.add(button, constraints);
		button.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JPanel panel = new JPanel( new GridBagLayout() );
				// The dialog uses its own constraints and label, which shadow the outer ones, so
				// the main layout state is not disturbed.
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.anchor = GridBagConstraints.LINE_START;
				constraints.ipadx = 2;
				constraints.ipady = 2;
				constraints.insets = new Insets(3, 3, 3, 3);
				constraints.gridx = 0;
				constraints.gridy = 0;
				constraints.gridwidth = 2;
				JLabel label = new JLabel( getString("addProperty.Label") ); //$NON-NLS-1$
				panel.add(label, constraints);
				constraints.gridwidth = 1;
				
				constraints.gridx = 0;
				constraints.gridy = 1;
				label = new JLabel( getString("propertyKey.Label") ); //$NON-NLS-1$
				label.setToolTipText( getString("propertyKey.Tooltip") ); //$NON-NLS-1$
				panel.add(label, constraints);
				constraints.gridx = 1;
				JTextField keyfield = new JTextField(20);
				panel.add(keyfield, constraints);
				
				constraints.gridx = 0;
				constraints.gridy = 2;
				label = new JLabel( getString("propertyValue.Label") ); //$NON-NLS-1$
				label.setToolTipText( getString("propertyValue.Tooltip") ); //$NON-NLS-1$
				panel.add(label, constraints);
				constraints.gridx = 1;
				JTextField valfield = new JTextField(20);
				panel.add(valfield, constraints);
				
				int rc = JOptionPane.showOptionDialog(
					GUI.this,
					panel, 
					getString("addPropertyDialog.Title"), //$NON-NLS-1$
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					null
				);
				// On OK the key and value are trimmed; an empty key is ignored without a message,
				// while an empty value is accepted.
				if (rc == JOptionPane.OK_OPTION) {
					String key = keyfield.getText().trim();
					String val = valfield.getText().trim();
					if (!key.equals("")) { //$NON-NLS-1$
						mConfig.addTargetProperty(key, val);
						updateTargetPropertiesDisplay();
					}
				}
			}
		});
		
		// The Remove button goes in the second table row, directly under Add.
		gridRow++;
		constraints.gridy = gridRow;
		constraints.gridx = 2;
		constraints.gridheight = 1;
		button = new JButton( getString("targetPropertiesRemoveButton") ); //$NON-NLS-1$
		buttons.add(button);
		sourceTargetPanel.add(button, constraints);
		button.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int row = mTargetPropsTable.getSelectedRow();
				DefaultTableModel model = (DefaultTableModel) mTargetPropsTable.getModel();
				// getSelectedRow returns -1 when no row is selected, which shows the message and
				// stops.
				if (row < 0 || row > model.getRowCount()) {
					JOptionPane.showMessageDialog(
						GUI.this,
						getString("removeProperty.nothingSelected") //$NON-NLS-1$
					);
					return;
				}
				// Column 0 holds the key; the model is rebuilt after removal, so the selection
				// does not survive.
				String key = (String)model.getValueAt(row, 0);
				int rc = JOptionPane.showConfirmDialog(
					GUI.this,
					getString("removeProperty.confirmMessage", key), //$NON-NLS-1$
					getString("removePropertyDialog.Title"), //$NON-NLS-1$
					JOptionPane.YES_NO_OPTION
				);
				if (rc == JOptionPane.YES_OPTION) {
					mConfig.removeTargetProperty(key);
					updateTargetPropertiesDisplay();
				}
			}
		});
		
		
		// ---------------------------
		// logPanel
		// ---------------------------

		constraints.gridx = 2;
		// logPanel uses column 0 for verbosity, column 1 as a spacer, and columns 2 and 3 for the
		// log file; this label spans columns 2 and 3 in row 0.
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 2;
		label = new JLabel( getString("log.Label") ); //$NON-NLS-1$
		label.setToolTipText( getString("log.Tooltip") ); //$NON-NLS-1$
		logPanel.add(label, constraints);

		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		final JTextField logFile = new JEnhancedTextField( mConfig.getLogFile(), 18);
		logPanel.add(logFile, constraints);
		logFile.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mConfig.setLogFile( logFile.getText().trim() );
			}
		});
		
		constraints.gridx = 3;
		button = new JButton( getString("fileSelectionButton") ); //$NON-NLS-1$
		buttons.add(button);
		logPanel.add(button, constraints);
		button.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JFileChooser chooser = new JFileChooser();
				// set the current directory, if the log-file points at a directory
				try {
					// With the default empty log file the chooser gets an empty path; any
					// exception from an unusable path is swallowed and the default directory is
					// kept.
					File dir = new File( mConfig.getLogFile() );
					chooser.setCurrentDirectory(dir);
				}
				catch (Throwable th) {
					// ignore
				}
				chooser.setDialogTitle( getString("log.fileSelTitle") ); //$NON-NLS-1$
				// Only files can be chosen here, unlike the source and target choosers, which also
				// accept directories.
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if ( chooser.showSaveDialog(GUI.this) == JFileChooser.APPROVE_OPTION) {
					String path = chooser.getSelectedFile().getAbsolutePath();
					logFile.setText(path);
					mConfig.setLogFile(path);
				}
			}
		});

		constraints.gridx = 1;
		constraints.gridy = 1;
		// A label of blanks acts as a fixed-width gap between the verbosity and log-file columns.
		label = new JLabel("              "); //$NON-NLS-1$
		logPanel.add(label, constraints);

		constraints.gridx = 0;
		constraints.gridy = 0;
		label = new JLabel( getString("verbose.Label") ); //$NON-NLS-1$
		label.setToolTipText( getString("verbose.Tooltip") ); //$NON-NLS-1$
		logPanel.add(label, constraints);
		
		// gridx is still 0 from the verbosity label, so the combo sits under it in row 1.
		constraints.gridy = 1;
		// verbosity level
		final JComboBox<String> combo = new JComboBox<String>();
		combo.addItem( getString("verbose.infoLevel") ); //$NON-NLS-1$
		combo.addItem( getString("verbose.errorLevel") ); //$NON-NLS-1$
		combo.addItem( getString("verbose.debugLevel") ); //$NON-NLS-1$
		combo.addItem( getString("verbose.allLevel") ); //$NON-NLS-1$
		// Index 1 is the error entry, the second item added above.
		combo.setSelectedIndex(1); // ERROR
		combo.setToolTipText( getString("verbose.Tooltip") ); //$NON-NLS-1$
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				JComboBox<String> comboBox = (JComboBox<String>)event.getSource();
				// The item index is shifted by one to form the level; for example, choosing the
				// debug entry (index 2) sets level 3, and the info entry (index 0) sets level 1.
				mConfig.setVerboseLevel(comboBox.getSelectedIndex() + 1);
			}
		});
		logPanel.add(combo, constraints);

		
		// ---------------------------
		// checkBoxPanel
		// ---------------------------

		gridRow = 0;

		// Six check boxes in two rows of three; each starts from its Config getter and writes its
		// selected state back when clicked.
		constraints.gridwidth = 1;
		constraints.gridx = 0;
		constraints.gridy = gridRow;
		
		JCheckBox cbox = new JCheckBox(
			getString("whatToConvert.applications"), mConfig.isConvertingApplications() ); //$NON-NLS-1$
		cbox.setToolTipText( getString("whatToConvert.applications.Tooltip") ); //$NON-NLS-1$
		cbox.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mConfig.setConvertingApplications( ((JCheckBox)evt.getSource()).isSelected() );
			}
		});
		checkBoxPanel.add(cbox, constraints);

		constraints.gridx = 1;
		cbox = new JCheckBox(
			getString("whatToConvert.feedbacks"), mConfig.isConvertingFeedbacks() ); //$NON-NLS-1$
		cbox.setToolTipText( getString("whatToConvert.feedbacks.Tooltip") ); //$NON-NLS-1$
		cbox.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mConfig.setConvertingFeedbacks( ((JCheckBox)evt.getSource()).isSelected() );
			}
		});
		checkBoxPanel.add(cbox, constraints);
		
		constraints.gridx = 2;
		cbox = new JCheckBox(
			getString("whatToConvert.principals"), mConfig.isConvertingPrincipals() ); //$NON-NLS-1$
		cbox.setToolTipText( getString("whatToConvert.principals.Tooltip") ); //$NON-NLS-1$
		cbox.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mConfig.setConvertingPrincipals( ((JCheckBox)evt.getSource()).isSelected() );
			}
		});
		checkBoxPanel.add(cbox, constraints);

		gridRow++;
		constraints.gridx = 0;
		constraints.gridy = gridRow;
		
		cbox = new JCheckBox(
			getString("whatToConvert.devices"), mConfig.isConvertingDevices() ); //$NON-NLS-1$
		cbox.setToolTipText( getString("whatToConvert.devices.Tooltip") ); //$NON-NLS-1$
		cbox.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mConfig.setConvertingDevices( ((JCheckBox)evt.getSource()).isSelected() );
			}
		});
		checkBoxPanel.add(cbox, constraints);

		constraints.gridx = 1;
		cbox = new JCheckBox(
			getString("whatToConvert.installations"), mConfig.isConvertingInstalledApps() ); //$NON-NLS-1$
		cbox.setToolTipText( getString("whatToConvert.installations.Tooltip") ); //$NON-NLS-1$
		cbox.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mConfig.setConvertingInstalledApps( ((JCheckBox)evt.getSource()).isSelected() );
			}
		});
		checkBoxPanel.add(cbox, constraints);

		constraints.gridx = 2;
		cbox = new JCheckBox(
			getString("whatToConvert.permissions"), mConfig.isConvertingAccessControl() ); //$NON-NLS-1$
		cbox.setToolTipText( getString("whatToConvert.permissions.Tooltip") ); //$NON-NLS-1$
		cbox.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mConfig.setConvertingAccessControl( ((JCheckBox)evt.getSource()).isSelected() );
			}
		});
		checkBoxPanel.add(cbox, constraints);

		
		// ---------------------------
		// startPanel
		// ---------------------------

		JButton startButton = new JButton( getString("startConversion.Label") ); //$NON-NLS-1$
		startButton.setToolTipText( getString("startConversion.Tooltip") ); //$NON-NLS-1$
		// In a left-to-right layout the start button sits at the left edge and exit at the right.
		startPanel.add(BorderLayout.BEFORE_LINE_BEGINS, startButton);
		JButton exitButton = new JButton( getString("exitApp.Label") ); //$NON-NLS-1$
		exitButton.setToolTipText( getString("exitApp.Tooltip") ); //$NON-NLS-1$
		startPanel.add(BorderLayout.AFTER_LINE_ENDS, exitButton);
		// Only exit joins the width-equalising list, so start keeps its own width.
		buttons.add(exitButton);
		startPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		
		
		// ---------------------------
		// Set up main panel
		// ---------------------------

		// add some area at left and right 
		final JPanel topPanel = new JPanel( new FlowLayout(FlowLayout.LEADING) );
		final JPanel innerTopPanel = new JPanel( new BorderLayout() );
		innerTopPanel.add(BorderLayout.NORTH, mainPanel);
		topPanel.add(innerTopPanel);
		
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(BorderLayout.NORTH, topPanel);

		// The conversion writes to the Config's output stream, which is set here to this area's
		// print stream.
		JStreamTextArea out = new JStreamTextArea();
		// keep at most 1000 lines, without line indexing
		out.setMaximalNumberOfLines(1000);
		// Caps the log area at 1000 lines and turns line indexing off.
		out.setLineIndexingEnabled(false);
		mConfig.setOutputStream(out.getPrintStream());
		panel.add(BorderLayout.CENTER, out);
		
		startButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Clears the previous run's output before a new conversion starts.
				out.clear();
				// convert off the event thread, so that the log area shows the progress
				startButton.setEnabled(false);
				new Thread(new Runnable() {
					public void run() {
						try {
							convert();
						} finally {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									startButton.setEnabled(true);
								}
							});
						}
					}
				}).start();
			}
		});
		
		exitButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Ends the JVM directly, the same as closing the frame with EXIT_ON_CLOSE.
				System.exit(0);
			}
		});
		
		// Runs after every listed button is created, so the common width covers all their labels.
		ensureButtonsSameWidth(buttons);
		
		return panel;
	}
	
	/**
	 * Start the conversion.
	 */
	private void convert() {
		// A new Reader is made for each run and reads the shared Config as it stands when the run
		// starts.
		new Reader(mConfig).convert();
	}
	
	/**
	 * Per-driver data: the URL prefix that connections for it must start with, the connection
	 * template used when a target file is chosen, and currentSetting, the last connection used
	 * with it, which is restored when the user switches back.
	 */
	static class DriverInfo {
		String name;

		/** Null means any prefix is okay. */
		String jdbcPrefix;
		
		/** 
		 * Null means "not file based".
		 */
		String fileSchema;
		
		/** The current setting. */
		String currentSetting;
	}
	
	/**
	 * Keyed by driver class name; registerKnownDrivers fills it and getDriver adds entries for any
	 * other name.
	 */
	private HashMap<String, DriverInfo> drivers = new HashMap<String, DriverInfo>();
	
	/**
	 * For an unknown name, creates and stores a generic entry that accepts any prefix and has a
	 * file schema, so the target file button stays enabled; storing it keeps later currentSetting
	 * updates for that name.
	 */
	public DriverInfo getDriver(String driverName) {
		DriverInfo info = drivers.get(driverName);
		if (info == null) {
			info = new DriverInfo();
			info.name = driverName;
			info.jdbcPrefix = null;
			info.fileSchema = "jdbc:{xxx}:${appcenter.target};create=true"; //$NON-NLS-1$
			info.currentSetting = "jdbc:{xxx}://{host}[:{port}]/{name}"; //$NON-NLS-1$
			drivers.put(driverName, info);
		}
		return info;
	}

	/**
	 * Replaces any existing entry for the name, including a generic one made earlier by getDriver.
	 */
	private void registerDriver(String driverName, String jdbcPrefix, 
		String fileSchema, String normalSchema) 
	{
		DriverInfo info = new DriverInfo();
		info.name = driverName;
		info.jdbcPrefix = jdbcPrefix;
		info.fileSchema = fileSchema;
		info.currentSetting = normalSchema;
		drivers.put(driverName, info);
	}
	
	private void registerKnownDrivers() {
		// No file schema, so the target file button is disabled while this driver is selected.
		registerDriver("org.apache.derby.jdbc.ClientDriver", 
			"jdbc:derby:", //$NON-NLS-1$
			null, 
			"jdbc:derby://{host}:{port}/{dbname}" //$NON-NLS-1$
		);

		// The only predefined driver with a file schema; choosing a target file with it sets the
		// connection to this template.
		registerDriver("org.apache.derby.jdbc.EmbeddedDriver", 
			"jdbc:derby:", //$NON-NLS-1$
			"jdbc:derby:${appcenter.target};create=true", //$NON-NLS-1$
			"jdbc:derby:{file};create=true" //$NON-NLS-1$
		);
		
		registerDriver("oracle.jdbc.driver.OracleDriver", 
			"jdbc:oracle:", //$NON-NLS-1$
			null, 
			"jdbc:oracle:thin:@{host}[:{port}]:{sid}" //$NON-NLS-1$
		);
		
		registerDriver("com.mysql.jdbc.Driver", 
			"jdbc:mysql:", //$NON-NLS-1$
			null, 
			"jdbc:mysql://{host}[:{port}]/{dbname}" //$NON-NLS-1$
		);

		registerDriver("com.ibm.db2.jcc.DB2Driver", 
			"jdbc:db2:", //$NON-NLS-1$
			null, 
			"jdbc:db2:[net:]//{host}:{port}/{dbname}" //$NON-NLS-1$
		);
	}
	
	/**
	 * Iterates the HashMap, so the list order is not defined; Class.forName loads each class, and
	 * ones missing from the class path are skipped.
	 */
	private String[] getPredefinedAvailableDrivers() {
		ArrayList<String> availableDrivers = new ArrayList<String>();
		// loop over internally defined drivers, and only take those from the
		// internal list that are actually loadable
		for (Iterator<DriverInfo> iter = drivers.values().iterator(); iter.hasNext(); ) {
			String driver = iter.next().name;
			try {
				Class.forName(driver);
				availableDrivers.add(driver);
			}
			catch (ClassNotFoundException ex) {
				// we ignore this, so the item is not available
			}
		}
		// The dialog always receives at least one entry, a message saying that no drivers were
		// found.
		if (availableDrivers.size() == 0) {
			availableDrivers.add( getString("noDriversInClassPath") ); //$NON-NLS-1$
		}
		return availableDrivers.toArray(new String[0]);
	}
	
	/**
	 * Act when a target driver was selected, i.e. we update the respective
	 * JTextField (if any) and adjust the text-for-schema (if we have any).
	 * 
	 * @param driverName The name of the driver
	 * @param fieldToUpdate The textfield containing the driver (null if from 'fresh')
	 */
	private void actWhenTargetDriverSelected(String driverName, JTextField fieldToUpdate) {
		// The mConfig null check keeps the handler inert when no Config is set.
		if (mConfig == null) {
			return;
		}
		// Returns at once if a target handler is already running, so field updates made inside one
		// handler cannot re-enter any of the three.
		if (mDuringTargetUpdate) {
			return;
		}
		// The previous flag value is restored in finally, so an exception cannot leave the flag
		// stuck and block later updates.
		boolean oldDuringTargetUpdate = mDuringTargetUpdate;
		mDuringTargetUpdate = true;
		try {
			mConfig.setTargetDriverClassName(driverName);
			if (fieldToUpdate != null) {
				fieldToUpdate.setText(driverName);
			}
			// set the current setting according to this. I.e., if drivername
			// used with different JDBC URLs just use them again
			DriverInfo info = getDriver(driverName);
			if (mTargetFileSelButton != null) {
				// we may disable the "file select" button if appropriate
				mTargetFileSelButton.setEnabled(info.fileSchema != null);
			}
			// check if the current target connection fits the driver's JDBC
			// prefix; if not we replace it with the driver's current setting
			String oldConnection = mConfig.getTargetConnection();
			if (oldConnection == null) {
				mConfig.setTargetConnection(info.currentSetting);
			}
			else if (info.jdbcPrefix != null && !oldConnection.startsWith(info.jdbcPrefix)) {
				mConfig.setTargetConnection(info.currentSetting);
			}
			else {
				// remember the new setting for the driver type (will just be re-used)
				info.currentSetting = oldConnection;
			}
			// update target JTextField (if any)
			if (mTargetTextField != null) {
				// The field is refreshed from the Config, whichever branch ran.
				mTargetTextField.setText( mConfig.getTargetConnection() );
			}
			// show the properties
			updateTargetPropertiesDisplay();
		}
		finally {
			mDuringTargetUpdate = oldDuringTargetUpdate;
		}
	}

	/**
	 * Act when the target connection changed.
	 */
	private void actWhenTargetConnectionSelected(String connection) {
		if (mConfig == null) {
			return;
		}
		if (mDuringTargetUpdate) {
			return;
		}
		boolean oldDuringTargetUpdate = mDuringTargetUpdate;
		mDuringTargetUpdate = true;
		try {
			// if there is a driver selected (type of driver), then remember the
			// new selection for the type
			String driverName = mConfig.getTargetDriverClassName();
			if (driverName != null) {
				DriverInfo info = getDriver(driverName);
				// Stored so that switching to another driver and back restores this connection.
				info.currentSetting = connection;
			}
			// assign
			mConfig.setTargetConnection(connection);
			// update properties
			updateTargetPropertiesDisplay();
		}
		finally {
			mDuringTargetUpdate = oldDuringTargetUpdate;
		}
	}

	/**
	 * Act when the target file setting changed.
	 * 
	 * @param filePath The absolute path
	 */
	private void actWhenTargetFileSelection(String filePath) {
		if (mConfig == null) {
			return;
		}
		if (mDuringTargetUpdate) {
			return;
		}
		boolean oldDuringTargetUpdate = mDuringTargetUpdate;
		mDuringTargetUpdate = true;
		try {
			// if there is a driver selected (type of driver), then remember
			// the FILE schema for the type
			String driverName = mConfig.getTargetDriverClassName();
			DriverInfo info = null;
			if (driverName != null) {
				info = getDriver(driverName);
				if (info.fileSchema != null) {
					mConfig.setTargetConnection(info.fileSchema);
				}
			}
			// update config
			mConfig.setTarget(filePath);
			
			if (info != null) {
				// The driver remembers the connection as it is now, which is the file schema when
				// one was applied.
				info.currentSetting = mConfig.getTargetConnection();
			}
			
			// update target JTextField (if any)
			if (mTargetTextField != null) {
				// The field shows the connection string, not the chosen path.
				mTargetTextField.setText( mConfig.getTargetConnection() );
			}
			// show the properties
			updateTargetPropertiesDisplay();
		}
		finally {
			mDuringTargetUpdate = oldDuringTargetUpdate;
		}
	}
	
	private void updateTargetPropertiesDisplay() {
		// Returns early while the table has not been built yet or no Config is set.
		if (mTargetPropsTable == null || mConfig == null) {
			return;
		}
		DefaultTableModel model = (DefaultTableModel) mTargetPropsTable.getModel();		
		// setDataVector replaces all rows and columns, which drops the column widths, so they are
		// computed again right after.
		model.setDataVector(
			mConfig.getTargetPropertiesForTable(), 
			mTableHeader 
		);
		calcTargetPropsTableColumnSizes();
	}

	/**
	 * Each column gets the largest preferred width of its header and of every cell, plus 10
	 * pixels; for example, a 60-pixel header with a longest value of 140 pixels gives 150.
	 */
	private void calcTargetPropsTableColumnSizes() {

		DefaultTableModel model = (DefaultTableModel) mTargetPropsTable.getModel();		

	 	TableColumn column = null;
	 	Component comp = null;
		TableCellRenderer headerRenderer = mTargetPropsTable.getTableHeader().getDefaultRenderer();

		int columnCount = mTargetPropsTable.getColumnCount();
		int rowCount = mTargetPropsTable.getRowCount();
		
		// OK, let's see largest column width
    	for (int i = 0; i < columnCount; i++) {
    		column = mTargetPropsTable.getColumnModel().getColumn(i);
            // Header widths use the shared header renderer with no table, as row 0 and column 0.
            comp = headerRenderer.getTableCellRendererComponent(
                 	null, 
                 	column.getHeaderValue(), 
                 	false, // isSelected 
                 	false, // hasFocus 
                 	0, // row 
                 	0 // col
            );
            int width = comp.getPreferredSize().width;
        
            for (int j = 0; j < rowCount; j++) {
                Object val = model.getValueAt(j, i);
                // Each cell is measured with the table's default renderer for the column class, so
                // the widths match what the table draws.
                comp = mTargetPropsTable.getDefaultRenderer(model.getColumnClass(i)).
                          getTableCellRendererComponent(
                               mTargetPropsTable, 
                               val,
                               false, // isSelected, 
                               false, //hasFocus, 
                               0, //row, 
                               i //column
                );
                width = Math.max(width, comp.getPreferredSize().width);
            }
        
            // Add some space
            width += 10;
        
            column.setPreferredWidth(width);
        }
	}
	
	/**
	 * First pass finds the widest preferred width and the second sets it as both preferred and
	 * minimum width, keeping heights; for example, buttons 70, 95 and 120 pixels wide all become
	 * 120.
	 */
	private void ensureButtonsSameWidth(ArrayList<JButton> buttons) {
		int maxWidth = 0;
		for (JButton b : buttons) {
			Dimension d = b.getPreferredSize();
			maxWidth = Math.max(maxWidth, d.width);
		}
		// now set all to 'maxWidth'
		for (JButton b : buttons) {
			Dimension d = b.getPreferredSize();
			d.width = maxWidth;
			b.setPreferredSize(d);
			d = b.getMinimumSize();
			d.width = maxWidth;
			b.setMinimumSize(d);
		}
	}

	/**
	 * Looks up localized text through Util by key.
	 */
	private String getString(String pKey) {
		return Util.getString(pKey);
	}

	/**
	 * The variant with arguments fills them into the looked-up text, as the removal confirmation
	 * does with the property key.
	 */
	private String getString(String pKey, Object... pArgs) {
		return Util.getString(pKey, pArgs);
	}	
}
