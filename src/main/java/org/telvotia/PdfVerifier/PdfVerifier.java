/*
 * Provides the entry point and a shared read-only text field factory. main reads its arguments in
 * order. A --custom-CA=path argument loads one certificate into an in-memory key store. Any other
 * argument opens its own window and verifies that file with the key store loaded so far. With no
 * arguments, one empty window opens.
 */
package org.telvotia.PdfVerifier;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.UUID;

import javax.swing.JTextField;

public class PdfVerifier {
	static JTextField createTextField(String text, int columns) {
		JTextField tf =new JTextField(text);
		tf.setEditable(false);
		Dimension d = tf.getPreferredSize();
		// The minimum size is pinned to the preferred size, so GridBagLayout keeps the text's full
		// width when space is short. 100x10 is the fallback.
		tf.setMinimumSize(d != null ? d:new Dimension(100,10));
		return tf;
	}

	static JTextField createTextField(String text) {
		return createTextField(text, 0);
	}

	public static void main(String[] args) {
		KeyStore ks = null;
		if(args.length > 0) {
			// Order matters. With "a.pdf --custom-CA=ca.pem b.pdf", a.pdf is checked without the
			// CA and b.pdf with it. A second --custom-CA replaces the first store.
			for(String arg: args) {
				if(arg.startsWith("--custom-CA=")) {
					ks=loadCustomCertificateAuthorities(arg.substring("--custom-CA=".length()));
				}else {
					MainWindow w = new MainWindow();
					if(ks != null)
						w.setCustomKeyStore(ks);
					w.verifyFile(new File(arg));
				}
			}
		}else
			new MainWindow();
	}

	/**
	 * Any exception is printed, and ks is returned as it stood at that point: null if the key
	 * store type could not be created.
	 */
	private static KeyStore loadCustomCertificateAuthorities(String filename) {
		KeyStore ks = null;
		try {
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			Certificate trustedCA;
			try(FileInputStream in = new FileInputStream(filename)) {
				trustedCA = CertificateFactory.getInstance("X.509").generateCertificate(in);
			}

			// Loading from null makes an empty store; an entry cannot be set before the store is
			// loaded.
			ks.load(null, null);
			// A random alias keeps this entry from replacing an existing trust store entry when
			// SignatureInfo merges by alias.
			ks.setCertificateEntry(UUID.randomUUID().toString(), trustedCA);
			Enumeration<String> aliases = ks.aliases();
			while(aliases.hasMoreElements())
				System.out.println(aliases.nextElement());
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ks;
	}

}
