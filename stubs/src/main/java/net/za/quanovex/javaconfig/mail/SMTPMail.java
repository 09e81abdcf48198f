package net.za.quanovex.javaconfig.mail;

// Replaces the maker's library class of the same name: sends one plain-text e-mail through
// Jakarta Mail (angus-mail). Failures are thrown unchecked (RuntimeNestedException).

import java.util.Date;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import net.za.quanovex.javaconfig.exceptions.RuntimeNestedException;

public class SMTPMail
{
	private String mHost;
	private int mPort;
	private String mUser;
	private String mPassword;
	private boolean mSSL;

	private String mFrom;
	private String[] mTo;
	private String[] mCC;
	private String[] mBCC;
	private String mSubject;
	private String mBody;

	public void setMailSettings(String pHost, int pPort)
	{
		setMailSettings(pHost, pPort, null, null, false);
	}

	/**
	 * A non-null pUser turns on SMTP authentication; pSSL connects over SSL/TLS.
	 */
	public void setMailSettings(String pHost, int pPort, String pUser, String pPassword, boolean pSSL)
	{
		mHost = pHost;
		mPort = pPort;
		mUser = pUser;
		mPassword = pPassword;
		mSSL = pSSL;
	}

	/**
	 * pCC and pBCC may be null.
	 */
	public void setMailData(String pFrom, String[] pTo, String[] pCC, String[] pBCC, String pSubject, String pBody)
	{
		mFrom = pFrom;
		mTo = pTo;
		mCC = pCC;
		mBCC = pBCC;
		mSubject = pSubject;
		mBody = pBody;
	}

	public void sendEMail()
	{
		Properties vProperties = new Properties();
		vProperties.put("mail.smtp.host", mHost);
		vProperties.put("mail.smtp.port", String.valueOf(mPort));
		vProperties.put("mail.smtp.auth", String.valueOf(mUser != null));
		vProperties.put("mail.smtp.ssl.enable", String.valueOf(mSSL));

		try
		{
			MimeMessage vMessage = new MimeMessage(Session.getInstance(vProperties));
			vMessage.setFrom(new InternetAddress(mFrom));
			addRecipients(vMessage, Message.RecipientType.TO, mTo);
			addRecipients(vMessage, Message.RecipientType.CC, mCC);
			addRecipients(vMessage, Message.RecipientType.BCC, mBCC);
			vMessage.setSubject(mSubject, "UTF-8");
			vMessage.setText(mBody, "UTF-8");
			vMessage.setSentDate(new Date());

			if (mUser != null)
				Transport.send(vMessage, mUser, mPassword);
			else
				Transport.send(vMessage);
		}
		catch (MessagingException e)
		{
			throw new RuntimeNestedException("Could not send the e-mail: " + e.getMessage(), e);
		}
	}

	private void addRecipients(MimeMessage pMessage, Message.RecipientType pType, String[] pAddresses) throws MessagingException
	{
		if (pAddresses == null)
			return;
		for (String vAddress : pAddresses)
			pMessage.addRecipient(pType, new InternetAddress(vAddress));
	}
}
