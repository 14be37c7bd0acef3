/*
 * Swing document that rejects, with a beep, any insertion that would make the text longer than
 * maxLength characters.
 */
package de.valmevel.tools;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * <p>Document class that limits the length of entered String values.</p>
 *
 */
public class StringDocument extends PlainDocument
{

	private static final long serialVersionUID = -633325567367322135L;

	private int maxLength = 1;
	private JTextComponent text = null; //ein JTextField ist auch eine JTextComponent

	public StringDocument(JTextComponent text, int maxLength)
	{
		this.maxLength = maxLength;
		this.text = text;
	}

	public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException
	{
		try
		{
			// Only the combined length matters, so appending s gives the same count as inserting
			// it at offset.
			String t = text.getText() + s;
			if (t.length() > maxLength)
				throw new Exception();
		}
		catch (Exception ex)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString(offset, s, attributeSet);
	}

}
