package com.ibm.appcenter.dbconverter.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.appcenter.dbconverter.Config;
import com.ibm.appcenter.dbconverter.Util;
import com.ibm.appcenter.dbconverter.derby50.SourceDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The converter as a user runs it: the window, its fields into Config, Start.
 * Needs a display (CI runs under xvfb-run).
 */
public class GUITest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void windowFieldsAndStartConvertIntoDerby() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File source = new File(mTemp.getRoot(), "APPCNTR");
		SourceDatabase.create(source);
		String target = "jdbc:derby:" + new File(mTemp.getRoot(), "APPCENTER") + ";create=true";
		Config config = new Config();
		GUI[] window = new GUI[1];
		JStreamTextArea[] log = new JStreamTextArea[1];
		SwingUtilities.invokeAndWait(() -> {
			GUI gui = window[0] = new GUI(config);
			List<Component> all = new ArrayList<Component>();
			collect(gui.getContentPane(), all);
			List<JEnhancedTextField> fields = new ArrayList<JEnhancedTextField>();
			for (Component c : all) {
				String text = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText() : "";
				assertFalse(text, text.contains("!"));
				if (c instanceof JEnhancedTextField) {
					fields.add((JEnhancedTextField) c);
				}
				if (c instanceof JStreamTextArea) {
					log[0] = (JStreamTextArea) c;
				}
				if (c instanceof AbstractButton && text.equals(Util.getString("whatToConvert.permissions"))) {
					((AbstractButton) c).doClick();
				}
				if (c instanceof JComboBox) {
					((JComboBox<?>) c).setSelectedIndex(2);
				}
			}
			assertEquals(Util.getString("frameTitle"), gui.getTitle());
			String[] values = { source.getPath(), "org.apache.derby.jdbc.EmbeddedDriver", target, "app", "secret", new File(mTemp.getRoot(), "log").getPath() };
			for (int i = 0; i < values.length; i++) {
				fields.get(i).setText(values[i]);
				fields.get(i).postActionEvent();
			}
			assertArrayEquals(values, new String[] { config.getSource(), config.getTargetDriverClassName(),
				config.getTargetConnection(), config.getTargetUser(), config.getTargetPassword(), config.getLogFile() });
			assertEquals(2, gui.mTargetPropsTable.getRowCount());
			assertFalse(config.isConvertingAccessControl());
			assertEquals(3, config.getVerboseLevel());
			for (Component c : all) {
				if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(Util.getString("startConversion.Label"))) {
					((AbstractButton) c).doClick();
				}
			}
		});
		// the conversion runs off the event thread: wait for its last line
		String done = Util.getString("convert.done", 10, 0);
		String[] text = new String[1];
		for (int i = 0; i < 600 && (text[0] == null || !text[0].contains(done)); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> text[0] = log[0].mTextArea.getText());
		}
		assertTrue(text[0], text[0].contains(done));
		SwingUtilities.invokeAndWait(() -> window[0].dispose());
		assertEquals("PRINCIPAL=2 APPLICATION=2 FEEDBACK=2 DEVICE=2 INSTALLED_APP=2 ACCESS_CONTROL=0",
			SourceDatabase.count(target + ";user=app;password=secret"));
	}

	private static void collect(Container pContainer, List<Component> pAll) {
		for (Component c : pContainer.getComponents()) {
			pAll.add(c);
			if (c instanceof Container) {
				collect((Container) c, pAll);
			}
		}
	}
}
