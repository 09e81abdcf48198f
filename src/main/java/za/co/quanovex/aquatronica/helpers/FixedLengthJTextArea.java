package za.co.quanovex.aquatronica.helpers;

import javax.swing.JTextArea;

/**
 * A text area that takes at most a given number of characters, e.g. the size of its column.
 */
public class FixedLengthJTextArea extends JTextArea
{
	public FixedLengthJTextArea(int pMaxLength)
	{
		// Uses the text field's document class, so both components cut input at the same limit.
		super(new FixedLengthJTextField.FixedLengthDocument(pMaxLength));
	}
}
