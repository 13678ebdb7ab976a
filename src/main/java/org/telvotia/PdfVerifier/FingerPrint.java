/*
 * Computes a certificate fingerprint by hashing its DER encoding with the named MessageDigest
 * algorithm. It adds one row: the algorithm name and the digest as lowercase hex pairs joined by
 * colons. If the algorithm is unknown or the encoding fails, it prints the trace and adds no row.
 */
package org.telvotia.PdfVerifier;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class FingerPrint extends LabeledFieldContainer {
	private static final long serialVersionUID = -5268059451812452602L;

	public FingerPrint(X509Certificate cert, String digestAlgo) {
		try {
			MessageDigest dig = MessageDigest.getInstance(digestAlgo);
			byte[] ba = dig.digest(cert.getEncoded());
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<ba.length; i++) {
				// The mask gives a value from 0 to 255, so the bytes 0x0A and 0xFF become "0a:ff".
				sb.append(String.format("%02x", ba[i]&0xff));
				if(i<ba.length-1)
					sb.append(":");
			}
			labels.add(digestAlgo);
			values.add(PdfVerifier.createTextField(sb.toString()));
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
}
