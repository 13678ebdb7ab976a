/*
 * Builds a titled, bordered panel that shows one X.509 certificate as a two-column grid, with
 * labels on the left and read-only values on the right. Rows come in a fixed order: subject fields
 * from PrincipalInfo, the validity range from ValidityInfo, the signature algorithm, then the SHA1
 * and MD5 fingerprints. The issuer principal is kept so that SignatureInfo can look up the next
 * certificate up the chain.
 */
package org.telvotia.PdfVerifier;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.security.Principal;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class CertificateInfo extends JPanel {
	private static final long serialVersionUID = 6968217484479625115L;
	/**
	 * Set from the certificate's issuer in the constructor and read through getIssuer.
	 */
	Principal issuer;
	String[] labels;
	JComponent[] values;
			
	public CertificateInfo(X509Certificate cert, String title) {
		String msg = null;
		boolean valid = true;
		GridBagConstraints gbc = new GridBagConstraints();
		
		setLayout(new GridBagLayout());
		
		Principal subject = cert.getSubjectX500Principal();
		issuer = cert.getIssuerX500Principal();
		// checkValidity compares against the current time. msg stays null and valid stays true
		// unless the certificate is expired or not yet valid.
		try {
			cert.checkValidity();
		} catch (CertificateExpiredException e) {
			valid = false;
			msg = e.getMessage();
		} catch (CertificateNotYetValidException e) {
			valid = false;
			msg = e.getMessage();
		}
		
		// Each add goes one row below the last component in the same column.
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridx = 0;
		gbc.insets = new Insets(2, 2, 2, 2);
		setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.black), title));
		
		PrincipalInfo principal = new PrincipalInfo("Signer", subject);
		ValidityInfo validity = new ValidityInfo(cert.getNotBefore(), cert.getNotAfter(), valid, msg);
		FingerPrint sha1 = new FingerPrint(cert, "SHA1");
		FingerPrint md5 = new FingerPrint(cert, "MD5");
		// Both lists grow in step, so label i belongs to value i. When a fingerprint fails, it
		// adds to neither list, so the pairs stay aligned.
		List<String>allLabels =new ArrayList<String>();
		List<JComponent>allValues =new ArrayList<JComponent>();
		
		allLabels.addAll(principal.getLabels());
		allValues.addAll(principal.getFields());
		allLabels.addAll(validity.getLabels());
		allValues.addAll(validity.getFields());
		allLabels.add("Algorithm");
		allValues.add(PdfVerifier.createTextField(cert.getSigAlgName()));
		allLabels.addAll(sha1.getLabels());
		allValues.addAll(sha1.getFields());
		allLabels.addAll(md5.getLabels());
		allValues.addAll(md5.getFields());
		
		gbc.anchor = GridBagConstraints.EAST;
		for(String label: allLabels)
			add(new JLabel(label), gbc);
		
		// Values stack down column 1 in the same relative way as the labels did in column 0, so
		// each value ends up on its label's row.
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		for(JComponent value: allValues)
			add(value, gbc);
	}
	
	Principal getIssuer() {
		return issuer;
	}
}
