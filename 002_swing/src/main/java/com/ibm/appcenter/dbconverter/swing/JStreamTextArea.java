package com.ibm.appcenter.dbconverter.swing;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * A scrolling, read-only text area showing what is written to its print stream.
 */
public class JStreamTextArea extends JScrollPane {

	/** Serial UID. */
	private static final long serialVersionUID = 1L;

	/** The text area. */
	final JTextArea mTextArea = new JTextArea();

	/** The stream writing into the text area. */
	final PrintStream mPrintStream;

	/** The number of lines kept, 0 for all. */
	int mMaximalNumberOfLines = 0;

	/** Whether each line starts with its number. */
	boolean mLineIndexingEnabled = true;

	/** The number of lines started so far. */
	int mLineIndex = 0;

	/** Whether the next text starts a line. */
	boolean mAtLineStart = true;

	public JStreamTextArea() {
		super();
		mTextArea.setEditable(false);
		setViewportView(mTextArea);
		mPrintStream = new PrintStream(new OutputStream() {
			final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

			public synchronized void write(int b) {
				mBuffer.write(b);
			}

			public synchronized void write(byte[] b, int off, int len) {
				mBuffer.write(b, off, len);
			}

			public synchronized void flush() {
				final String text = new String(mBuffer.toByteArray(), StandardCharsets.UTF_8);
				mBuffer.reset();
				if (SwingUtilities.isEventDispatchThread()) {
					append(text);
				}
				else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							append(text);
						}
					});
				}
			}
		}, true, StandardCharsets.UTF_8);
	}

	/**
	 * @return The stream whose text is shown
	 */
	public PrintStream getPrintStream() {
		return mPrintStream;
	}

	/**
	 * @param pLines The number of last lines kept, 0 for all
	 */
	public void setMaximalNumberOfLines(int pLines) {
		mMaximalNumberOfLines = pLines;
	}

	/**
	 * @param pEnabled Whether each line starts with its number
	 */
	public void setLineIndexingEnabled(boolean pEnabled) {
		mLineIndexingEnabled = pEnabled;
	}

	/**
	 * Remove all text.
	 */
	public void clear() {
		mTextArea.setText(""); //$NON-NLS-1$
		mLineIndex = 0;
		mAtLineStart = true;
	}

	/**
	 * Append text, numbering its lines if enabled, and drop the lines past the maximum.
	 * 
	 * @param pText The text
	 */
	void append(String pText) {
		StringBuilder text = new StringBuilder();
		for (char c : pText.toCharArray()) {
			if (mAtLineStart && mLineIndexingEnabled) {
				text.append(++mLineIndex).append(": "); //$NON-NLS-1$
			}
			text.append(c);
			mAtLineStart = c == '\n';
		}
		mTextArea.append(text.toString());
		int excess = mTextArea.getLineCount() - 1 - mMaximalNumberOfLines;
		if (mMaximalNumberOfLines > 0 && excess > 0) {
			try {
				mTextArea.replaceRange("", 0, mTextArea.getLineEndOffset(excess - 1)); //$NON-NLS-1$
			}
			catch (BadLocationException ex) {
				// cannot happen: the line exists
			}
		}
		mTextArea.setCaretPosition(mTextArea.getDocument().getLength());
	}
}
