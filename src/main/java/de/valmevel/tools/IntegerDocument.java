/*
 * Swing document that accepts an insertion only if the resulting text is an integer of at most
 * digits characters, no greater than max and, when notZero is set, not zero; rejected input beeps
 * and leaves the text unchanged.
 */
package de.valmevel.tools;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <p>Document class that only allows user to enter Integer values.</p>
 * 
 */
public class IntegerDocument extends PlainDocument
{

	private static final long serialVersionUID = -633325567367322135L;

	private int digits = 1;
	private int max = 0;
	private JTextField text = null;
	private boolean notZero = false;

	public IntegerDocument(JTextField text, int digits)
	{
		this.digits = digits;
		this.text = text;
		// With digits 3 this gives max 1000, though the length check already caps input at 999.
		this.max = (int) Math.pow(10, digits);
	}
	
	public IntegerDocument(JTextField text, int digits, int max)
	{
		this.digits = digits;
		this.text = text;
		this.max = max;
	}

	public IntegerDocument(JTextField text, int digits, int max, boolean notZero)
	{
		this.digits = digits;
		this.text = text;
		this.max = max;
		this.notZero = notZero;
	}

	public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException
	{
		try
		{
			// Splices s into the current text at offset; parseInt rejects letters and empty text,
			// and every failure leads to the beep.
			String t = text.getText().substring(0, offset) + s + text.getText().substring(offset);
			if (t.length() > digits) 
				throw new Exception();
			int result = Integer.parseInt(t);
			if (notZero && result == 0)
				throw new Exception();
			if (result > max)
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
