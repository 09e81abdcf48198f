package za.co.quanovex.aquatronica.helpers;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes at most a given number of characters, e.g. the size of its column.
 */
public class FixedLengthJTextField extends JTextField
{
	public FixedLengthJTextField(int pMaxLength)
	{
		// The limit lives in the document; null text leaves the document empty and 0 columns
		// leaves the width to the layout.
		super(new FixedLengthDocument(pMaxLength), null, 0);
	}

	/**
	 * A document that drops inserted text beyond its maximum length.
	 */
	static class FixedLengthDocument extends PlainDocument
	{
		private int mMaxLength;

		FixedLengthDocument(int pMaxLength)
		{
			mMaxLength = pMaxLength;
		}

		@Override
		public void insertString(int pOffset, String pText, AttributeSet pAttributes) throws BadLocationException
		{
			if (pText == null)
			{
				return;
			}
			// Text that does not fit is cut, not rejected. With a limit of 10 and 8 characters
			// present, pasting "abcd" inserts "ab"; at the limit nothing is inserted.
			int vRoom = mMaxLength - getLength();
			if (vRoom > 0)
			{
				super.insertString(pOffset, pText.length() > vRoom ? pText.substring(0, vRoom) : pText, pAttributes);
			}
		}
	}
}
