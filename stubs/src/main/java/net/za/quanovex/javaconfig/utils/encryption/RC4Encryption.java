package net.za.quanovex.javaconfig.utils.encryption;

// Replaces the maker's library class of the same name: RC4 (the JDK's ARCFOUR cipher) over UTF-8
// text, the cipher text written as upper-case hex. This is how config.xml stores passwords.

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RC4Encryption
{
	private SecretKeySpec mKey;

	public void init(String pKey)
	{
		mKey = new SecretKeySpec(pKey.getBytes(StandardCharsets.UTF_8), "ARCFOUR");
	}

	public String encryptData(String pPlainText)
	{
		if (pPlainText == null || pPlainText.isEmpty())
			return "";
		return HexFormat.of().withUpperCase().formatHex(crypt(pPlainText.getBytes(StandardCharsets.UTF_8)));
	}

	public String decryptData(String pHex)
	{
		if (pHex == null || pHex.isEmpty())
			return "";
		return new String(crypt(HexFormat.of().parseHex(pHex)), StandardCharsets.UTF_8);
	}

	/**
	 * RC4 is symmetric: the same key stream encrypts and decrypts.
	 */
	private byte[] crypt(byte[] pData)
	{
		try
		{
			Cipher vCipher = Cipher.getInstance("ARCFOUR");
			vCipher.init(Cipher.ENCRYPT_MODE, mKey);
			return vCipher.doFinal(pData);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("RC4 failed: " + e.getMessage(), e);
		}
	}
}
