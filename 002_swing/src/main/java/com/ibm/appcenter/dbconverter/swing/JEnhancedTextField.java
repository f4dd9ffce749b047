package com.ibm.appcenter.dbconverter.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * A text field that also hands its text on (fires its action) when it loses
 * the focus, so that a value typed without Enter still reaches the configuration.
 */
public class JEnhancedTextField extends JTextField {

	/** Serial UID. */
	private static final long serialVersionUID = 1L;

	/**
	 * @param pText The initial text
	 * @param pColumns The number of columns
	 */
	public JEnhancedTextField(String pText, int pColumns) {
		super(pText, pColumns);
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				if (!evt.isTemporary()) {
					postActionEvent();
				}
			}
		});
	}
}
