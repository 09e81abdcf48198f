/*
 * Shows a titled, non-modal dialog with a message and an endless progress bar, then disables its
 * owner and takes its focus so the user cannot act on it while work runs. Both constructors share
 * init, which makes the dialog visible before returning.
 */
package za.co.quanovex.aquatronica;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * A non-modal message shown while work runs on another thread. It disables its owner; the caller
 * enables the owner again before dispose().
 */
public class PleaseWaitDialog extends JDialog
{
	public PleaseWaitDialog(JFrame pOwner, String pMessage)
	{
		super(pOwner, "Please Wait", false);
		init(pOwner, pMessage);
	}

	public PleaseWaitDialog(JDialog pOwner, String pMessage)
	{
		super(pOwner, "Please Wait", false);
		init(pOwner, pMessage);
	}

	private void init(Window pOwner, String pMessage)
	{
		// Closing the window is ignored, so the dialog goes away only through dispose().
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		JLabel vLabel = new JLabel(pMessage);
		vLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JProgressBar vProgressBar = new JProgressBar();
		vProgressBar.setIndeterminate(true);
		getContentPane().add(vLabel, BorderLayout.CENTER);
		getContentPane().add(vProgressBar, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(pOwner);
		// A null owner leaves nothing to disable, and the dialog is centred on the screen.
		if (pOwner != null)
		{
			pOwner.setEnabled(false);
			pOwner.setFocusable(false);
		}
		setVisible(true);
	}
}
