/*
 * Builds the panel for one PDF signature. The constructor only stores the PKCS#7 object and the
 * whole-document flag; process does all the work. process shows the signing date and a status line
 * that combines coverage with the verification outcome. Then come the signer's CertificateInfo and
 * one CertificateInfo for each issuer found among the signature's own certificates, each indented
 * 20 pixels more than the last. Trust comes from the JDK cacerts store loaded by iText, plus any
 * custom entries.
 */
package org.telvotia.PdfVerifier;

import com.itextpdf.text.pdf.PdfPKCS7;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SignatureInfo extends JPanel {
	private static final long serialVersionUID = 7756140447704354028L;
	private static final SimpleDateFormat df = new SimpleDateFormat("HH:mm dd-MM-yyyy");
	private PdfPKCS7 pkcs7;
	boolean coversWholeDocument;
	private KeyStore customKeystore;

	public SignatureInfo(PdfPKCS7 pkcs7, boolean coversWholeDocument) {
		this.pkcs7=pkcs7;
		this.coversWholeDocument=coversWholeDocument;
	}

	/**
	 * Call this after setCustomKeyStore, because custom CAs are merged when it runs.
	 */
	void process() {
		// This is the left inset of the first issuer panel, 20 px. It grows by 20 for each further
		// level up the chain.
		int xOffset = 20;
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel pnl = new JPanel(new GridBagLayout());

		setLayout(new GridBagLayout());
		gbc.insets = new Insets(5,5,5,5);

		gbc.gridx = 0;
		gbc.gridy = 0;
		pnl.add(new JLabel("Signed on"), gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		pnl.add(new JTextField(df.format(pkcs7.getSignDate().getTime())), gbc);

		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 2;

		// The outcome text is appended with no separator, e.g. "Covers whole document.The
		// signature IS VALID".
		String verifyResult = coversWholeDocument ? "Covers whole document.":"Does NOT cover whole document.";
		Certificate[] chain = pkcs7.getCertificates();

		KeyStore trustStore = PdfPKCS7.loadCacertsKeyStore();
		addCustomCertificateAuthorities(trustStore);

		X509Certificate signer = pkcs7.getSigningCertificate();

		CertificateInfo signerPanel = new CertificateInfo(signer, "Document signed by");

		try {
			// verify() is false when the signed content's digest no longer matches the signature.
			boolean modified = !pkcs7.verify();
			System.out.println("Document modified: " + modified);
			// The chain is checked against trustStore at the signing date, with no CRLs. null
			// means it passed; otherwise fails[1] is shown as the reason.
			Object[] fails = PdfPKCS7.verifyCertificates(chain, trustStore, null, pkcs7.getSignDate());
			if(modified)
				verifyResult += "The document was modified after it was signed.";
			else
				verifyResult += fails==null ? "The signature IS VALID" : fails[1];
			JTextField sigMatch = new JTextField(verifyResult);

			if(modified || fails!=null)
				sigMatch.setForeground(Color.red);

			pnl.add(sigMatch, gbc);
		} catch (SignatureException e) {
			e.printStackTrace();
		}

		// pnl spans both columns because gridwidth is still 2. It is reset to 1 for the
		// certificate panels.
		add(pnl, gbc);
		gbc.gridwidth = 1;

		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(signerPanel, gbc);

		// The chain is indexed by subject, so each issuer can be found directly. Two certificates
		// with the same subject leave only the later one.
		Hashtable<Principal, X509Certificate> issuers = new Hashtable<Principal, X509Certificate>();
		for(Certificate cert: chain) {
			X509Certificate x509cert = (X509Certificate)cert;

			issuers.put(x509cert.getSubjectX500Principal(), x509cert);
		}

		// Walk up the chain until the issuer is unknown or a self-signed certificate is reached
		Principal issuer = signerPanel.getIssuer();
		// Example: signer issued by Intermediate, Intermediate by Root, Root by itself. This gives
		// two issuer panels, at insets 20 and 40.
		for(;;) {
			X509Certificate issuerCertificate = issuers.get(issuer);
			if(issuerCertificate == null)
				break;
			CertificateInfo issuerPanel = new CertificateInfo(issuerCertificate, "The above certificate was issued by");
			gbc.insets = new Insets(5, xOffset, 5, 5);
			xOffset+=20;
			add(issuerPanel, gbc);
			issuer = issuerPanel.getIssuer();
			// Without this stop, a self-signed root would find itself again on every pass and the
			// loop would never end.
			if(issuerCertificate.getSubjectX500Principal().equals(issuer))
				break;
		}
	}

	/**
	 * Copies entries by alias; an alias already present in trustStore is overwritten.
	 */
	private void addCustomCertificateAuthorities(KeyStore trustStore) {
		if(customKeystore != null) {
			try {
				Enumeration<String> aliases = customKeystore.aliases();
				while(aliases.hasMoreElements()) {
					String alias = aliases.nextElement();
					KeyStore.Entry entry = customKeystore.getEntry(alias, null);
					trustStore.setEntry(alias, entry, null);
				}
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnrecoverableEntryException e) {
				e.printStackTrace();
			}
		}
	}

	public void setCustomKeyStore(KeyStore ks) {
		this.customKeystore=ks;
	}
}
