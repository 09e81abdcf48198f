/*
 * Shows modal dialogs for unexpected throwables and can post a report over HTTP. There are two
 * entry points. handleError shows a dialog owned by a given window and returns once it closes.
 * handleFatalBug shows an ownerless dialog, and every way of closing it shuts down the database
 * helper and ends the JVM with status 1. Both entry points rethrow ThreadDeath instead of showing
 * it. Report Bug asks for an optional reply address, builds a body from the stack trace, the
 * system properties and the configuration with password values masked, and posts it. Any reply
 * other than "OK" becomes an IOException, which is shown to the user.
 */
package za.co.quanovex.aquatronica.helpers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.za.quanovex.javaconfig.exceptions.ExceptionHelper;
import net.za.quanovex.javaconfig.net.HttpClient2;
import net.za.quanovex.javaconfig.utils.Utils;

import za.co.quanovex.aquatronica.Main;
import za.co.quanovex.aquatronica.config.Configuration;

/**
 * Holds static members only. The private constructor prevents instances.
 */
public class BugManager
{
	private BugManager()
	{
	}

	public static void handleFatalBug(Throwable pBug)
	{
		// ThreadDeath is rethrown unchanged so that a stopping thread finishes unwinding instead
		// of opening a dialog.
		if (pBug instanceof ThreadDeath)
		{
			throw (ThreadDeath) pBug;
		}

		reviewBug(pBug);
	}

	public static void handleError(Window pParent, Throwable pError)
	{
		if (pError instanceof ThreadDeath)
		{
			throw (ThreadDeath) pError;
		}

		reviewError(pParent, pError);
	}

	/**
	 * pParent must be a JFrame or a JDialog, because any other Window is cast to JDialog. The
	 * dialog is modal, so setVisible blocks the caller until it is disposed.
	 */
	public static void reviewError(Window pParent, final Throwable pError)
	{
		final JDialog vDialog = pParent instanceof JFrame ? new JDialog((JFrame) pParent) : new JDialog((JDialog) pParent);
		vDialog.setModal(true);
		vDialog.setTitle("Critical Error");
		vDialog.setResizable(true);
		// Closing this non-fatal dialog only disposes it, and the application keeps running.
		vDialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent event)
			{
				vDialog.dispose();
			}
		});
		GUIUtils.setFrameDimensions(vDialog, 600, 300, false, true);
		JPanel vMainPanel = new JPanel();
		vMainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		vMainPanel.setLayout(new GridBagLayout());
		GridBagConstraints vC = new GridBagConstraints();
		vC.anchor = GridBagConstraints.NORTHWEST;
		vC.insets = new Insets(2, 2, 2, 2);
		vC.weightx = 1.0;
		vC.weighty = 1.0;
		vC.gridwidth = 1;
		vC.gridheight = 1;
		vC.fill = GridBagConstraints.HORIZONTAL;
		JLabel vLabel = new JLabel("<html>AquaStats has encountered a critical, but non-fatal error. This might be caused by a bad user input or a software problem.  Please verify your input data and try again. If the problem persists, we urge you to please submit a bug report by clicking on the Report Bug button.<br><br>Thank You.</html>");
		URL vBugURL = Main.class.getResource("/images/error.jpg");
		if (vBugURL != null)
		{
			ImageIcon vImageIcon = new ImageIcon(vBugURL);
			vLabel.setIcon(vImageIcon);
			vLabel.setIconTextGap(10);
		}
		JPanel vLabelPanel = new JPanel();
		vLabelPanel.setLayout(new GridBagLayout());
		vLabelPanel.add(vLabel, vC);
		// vC is reused for each row. GridBagLayout copies the constraints on each add, so later
		// changes to gridy or fill affect only later components.
		vC.gridy = 1;
		vC.fill = GridBagConstraints.BOTH;
		vLabelPanel.add(Box.createVerticalGlue(), vC);
		vC.gridy = 2;
		vC.fill = GridBagConstraints.HORIZONTAL;
		JLabel vErrorMessage = new JLabel("<html>Cause: <font name='Courier New' color='#FF0000' size='2'>" + pError.getMessage() + "</font></html>");
		vLabelPanel.add(vErrorMessage, vC);
		JPanel vButtonPanel = new JPanel();
		JButton vReviewButton = new JButton("Review");
		vReviewButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// selectAll and copy put the full stack trace on the system clipboard before it is
				// shown. Resetting the caret scrolls the view back to the top.
				JTextArea vTextArea = new JTextArea(ExceptionHelper.getFullStackTrace(pError));
				vTextArea.setFont(new Font("Courier New", Font.PLAIN, 10));
				vTextArea.setColumns(80);
				vTextArea.setEditable(false);
				vTextArea.selectAll();
				vTextArea.copy();
				vTextArea.setCaretPosition(0);
				JScrollPane vScroller = new JScrollPane(vTextArea);
				vScroller.setBorder(BorderFactory.createEtchedBorder());
				vScroller.setPreferredSize(new Dimension(750, 400));
				showMessage(vDialog, vScroller);
			}
		});
		JButton vDiscardButton = new JButton("Discard");
		vDiscardButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				vDialog.dispose();
			}
		});
		JButton vEmailButton = new JButton("Report Bug");
		vEmailButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Asks for the reply address and posts the report. The dialog is disposed
					// after the success or failure message, whichever is shown.
					sendError(vDialog, pError);
					JOptionPane.showMessageDialog(vDialog, "Successfully submitted bug report", "Information", JOptionPane.INFORMATION_MESSAGE);
				}
				catch (IOException e1)
				{
					JOptionPane.showMessageDialog(vDialog, "Could not send the report: " + e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}

				vDialog.dispose();
			}
		});
		vButtonPanel.add(vReviewButton);
		vButtonPanel.add(vDiscardButton);
		vButtonPanel.add(vEmailButton);
		// Starts the outer panel's own row numbering again at 0. The other constraints carry over
		// from the label rows.
		vC.gridy = 0;
		vC.fill = GridBagConstraints.BOTH;
		vMainPanel.add(vLabelPanel, vC);
		vC.gridy = 1;
		vC.weightx = 1.0;
		vC.anchor = GridBagConstraints.CENTER;
		vC.fill = GridBagConstraints.NONE;
		vMainPanel.add(vButtonPanel, vC);
		vDialog.getContentPane().add(vMainPanel);
		vDialog.pack();
		vDialog.setVisible(true);
	}

	/**
	 * The reply address is optional. A cancelled prompt gives null, which is passed on to
	 * buildErrorMail as is.
	 */
	private static void sendError(JDialog pParent, Throwable pError) throws IOException
	{
		String vFromEmail = JOptionPane.showInputDialog(pParent, "If you would like to receive a response to this report, please provide your email address.", "Info required", JOptionPane.INFORMATION_MESSAGE);

		Map<String, String> vFields = new HashMap<String, String>();
		vFields.put("Key", "BUG_REPORT_KEY_PLACEHOLDER");
		vFields.put("Client", "AquaStats");
		vFields.put("Subject", "AquaStats Bug Report");
		vFields.put("Body", buildErrorMail(pError, vFromEmail));

		String vRes = HttpClient2.submitPOSTRequest("http://bugreports.example/submit_bugreport.html", vFields);

		// Only the exact reply "OK" counts as success. Anything else is turned into an IOException
		// that carries the server's text.
		if (!vRes.equals("OK"))
		{
			throw new IOException("Failure code received from server: " + vRes);
		}
	}

	/**
	 * Builds the report body in this order: stack trace, version line, reply address, every JVM
	 * system property, then the masked configuration.
	 */
	private static String buildErrorMail(Throwable pError, String pFromEmail)
	{
		StringBuffer vBody = new StringBuffer();
		vBody.append(ExceptionHelper.getFullStackTrace(pError)).append("\n");
		vBody.append("AquaStats v1.2.5c").append("\n");
		vBody.append("Reply Address: ").append(Utils.makeProperString(pFromEmail)).append("\n");
		// Appends every JVM system property as one "name = value" line.
		Properties vProperties = System.getProperties();
		Enumeration<?> vNames = vProperties.propertyNames();
		while (vNames.hasMoreElements())
		{
			String vName = (String) vNames.nextElement();
			vBody.append(vName).append(" = ").append(vProperties.getProperty(vName)).append("\n");
		}
		vBody.append("Configuration File:").append("\n");
		try
		{
			// A new Configuration reads the file from disk again, so the report shows what is in
			// the file, not changes made in memory. If no file exists, the set is empty.
			Properties vSource = new Configuration().getProperties();
			Properties vConfig = new Properties();
			for (String vName : vSource.stringPropertyNames())
			{
				// Masks every key ending in "password", for example postgresql_password and
				// aquaronica_smtp_auth_password, so their stored values never enter the report.
				vConfig.setProperty(vName, vName.endsWith("password") ? "********" : vSource.getProperty(vName));
			}
			// Appends the set in Properties.toString form, as {key=value, ...}.
			vBody.append(vConfig);
		}
		catch (IOException e)
		{
			vBody.append("Could not append config.xml: ").append(e.getMessage());
		}
		return vBody.toString();
	}

	/**
	 * The fatal dialog has no owner, so it is centred by hand below. Each way of closing it ends
	 * the process.
	 */
	public static void reviewBug(Throwable pBug)
	{
		final JDialog vDialog = new JDialog();
		vDialog.setModal(true);
		vDialog.setTitle("Fatal Error");
		vDialog.setResizable(true);
		vDialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent event)
			{
				// The finally block makes sure the JVM exits even if shutting down the database
				// throws.
				try
				{
					DBHelper.getInstance().shutdownDB();
				}
				finally
				{
					System.exit(1);
				}
			}
		});
		GUIUtils.setFrameDimensions(vDialog, 650, 300, false, false);
		JPanel vMainPanel = new JPanel();
		vMainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		vMainPanel.setLayout(new GridBagLayout());
		GridBagConstraints vC = new GridBagConstraints();
		vC.anchor = GridBagConstraints.NORTHWEST;
		vC.insets = new Insets(2, 2, 2, 2);
		vC.weightx = 1.0;
		vC.weighty = 1.0;
		vC.gridwidth = 1;
		vC.gridheight = 1;
		vC.fill = GridBagConstraints.HORIZONTAL;
		JLabel vLabel = new JLabel("<html>AquaStats has encountered a fatal internal error and will now exit. This is generally caused by a corrupted installation or a software problem.  <br><br>Please submit a bug report by clicing on the Report Bug button.<br><br>Thank You.</html>");
		URL vBugURL = Main.class.getResource("/images/bug.jpg");
		if (vBugURL != null)
		{
			ImageIcon vImageIcon = new ImageIcon(vBugURL);
			vLabel.setIcon(vImageIcon);
			vLabel.setIconTextGap(10);
		}
		JPanel vLabelPanel = new JPanel();
		vLabelPanel.setLayout(new GridBagLayout());
		vLabelPanel.add(vLabel, vC);
		vC.gridy = 1;
		vC.fill = GridBagConstraints.BOTH;
		vLabelPanel.add(Box.createVerticalGlue(), vC);
		vC.gridy = 2;
		vC.fill = GridBagConstraints.HORIZONTAL;
		JLabel vErrorMessage = new JLabel("<html>Cause: <font name='Courier New' color='#FF0000' size='2'>" + pBug.getMessage() + "</font></html>");
		vLabelPanel.add(vErrorMessage, vC);
		JPanel vButtonPanel = new JPanel();
		JButton vReviewButton = new JButton("Review");
		vReviewButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				JTextArea vTextArea = new JTextArea(ExceptionHelper.getFullStackTrace(pBug));
				vTextArea.setFont(new Font("Courier New", Font.PLAIN, 10));
				vTextArea.setColumns(80);
				vTextArea.setEditable(false);
				vTextArea.selectAll();
				vTextArea.copy();
				vTextArea.setCaretPosition(0);
				JScrollPane vScroller = new JScrollPane(vTextArea);
				vScroller.setBorder(BorderFactory.createEtchedBorder());
				vScroller.setPreferredSize(new Dimension(750, 400));
				showMessage(vDialog, vScroller);
			}
		});
		JButton vDiscardButton = new JButton("Discard");
		vDiscardButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Disposes the dialog first, then shuts down the database, and exits in the
				// finally block even if that shutdown fails.
				vDialog.dispose();
				try
				{
					DBHelper.getInstance().shutdownDB();
				}
				finally
				{
					System.exit(1);
				}
			}
		});
		JButton vEmailButton = new JButton("Report Bug");
		vEmailButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					sendError(vDialog, pBug);
					JOptionPane.showMessageDialog(vDialog, "Successfully submitted bug report", "Information", JOptionPane.INFORMATION_MESSAGE);
				}
				catch (IOException e1)
				{
					JOptionPane.showMessageDialog(vDialog, "Could not send the report: " + e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				// The application exits after the result message, whether or not the report was
				// sent.
				vDialog.dispose();
				try
				{
					DBHelper.getInstance().shutdownDB();
				}
				finally
				{
					System.exit(1);
				}
			}
		});
		vButtonPanel.add(vReviewButton);
		vButtonPanel.add(vDiscardButton);
		vButtonPanel.add(vEmailButton);
		vC.gridy = 0;
		vC.fill = GridBagConstraints.BOTH;
		vMainPanel.add(vLabelPanel, vC);
		vC.gridy = 1;
		vC.weightx = 1.0;
		vC.anchor = GridBagConstraints.CENTER;
		vC.fill = GridBagConstraints.NONE;
		vMainPanel.add(vButtonPanel, vC);
		vDialog.getContentPane().add(vMainPanel);
		vDialog.pack();
		// Centres the dialog on the screen. This must happen before setVisible, which blocks for a
		// modal dialog. For example, a 650x300 dialog on a 1920x1080 screen lands at (635, 390).
		Dimension vScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension vDialogSize = vDialog.getSize();
		vDialog.setLocation((vScreenSize.width - vDialogSize.width) / 2, (vScreenSize.height - vDialogSize.height) / 2);
		vDialog.setVisible(true);
	}

	/**
	 * Used by both Review buttons to show the stack trace pane in an error-styled message box
	 * owned by the current dialog.
	 */
	private static void showMessage(Component pParent, Component pToDisplay)
	{
		JOptionPane.showMessageDialog(pParent, pToDisplay, "Stack Trace - Review", JOptionPane.ERROR_MESSAGE);
	}
}
