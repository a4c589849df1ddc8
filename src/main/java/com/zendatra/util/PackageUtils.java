/*
 * Computes a package's signing fingerprint: the bytes of the first signature are SHA-1 hashed and
 * written as lowercase hex, and getSignatureDisplay turns that hex into colon-separated uppercase
 * pairs.
 */
package com.zendatra.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageUtils {

	public static String getSignature( Context context )
	{
		return getSignature( context.getPackageManager(), context.getPackageName() );
	}
	
	public static String getSignature(PackageManager pm, String packageName) 
	{
		PackageInfo packageInfo;
		try 
		{
			// GET_SIGNATURES is needed for the signatures array to be filled; any failure, such as
			// an unknown package name, ends in the empty catch and a null result.
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (packageInfo != null) 
			{
				if (packageInfo.signatures != null && packageInfo.signatures.length != 0 && packageInfo.signatures[0] != null ) 
					return signatureDigest(packageInfo.signatures[0]);
			}
		} 
		catch (Exception e) 
		{
		}
		return null;
	}

	public static String getSignatureDisplay( Context context ) 
	{
		String signatureString = getSignature(context).toUpperCase();
		String result = "";
		// Takes two characters per byte, each followed by a colon, the last one included: hex
		// "ab01" gives "AB:01:".
		for (int i = 0; i < signatureString.length(); i += 2) 
			result += (signatureString.substring(i, i + 2) + ":");

		return result;
	}
	
	private static String signatureDigest(Signature signature) 
	{
		final byte[] rawCert = signature.toByteArray();
		try 
		{
			final MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			final byte[] digest = sha1.digest(rawCert);
			final StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) 
			{
				// Pads values below 16 with a zero, so byte 0x0a becomes "0a" and every byte
				// yields exactly two characters.
				if ((digest[i] & 0xff) < 0x10) 
					hexString.append("0" + Integer.toHexString((digest[i] & 0xFF)));
				else 
					hexString.append(Integer.toHexString(0xFF & digest[i]));
			}
			return hexString.toString();
		} 
		catch (NoSuchAlgorithmException e) 
		{
		}
		return null;
	}
}
