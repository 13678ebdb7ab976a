/*
 * Provides the main frame: a filename field and an open button at the top, and a scrolling result
 * pane below. A path arrives by Enter in the field, by the file chooser, or by a direct verifyFile
 * call. verifyFile clears old results, opens the PDF with iText and passes each signature name to
 * addSignature. addSignature builds a SignatureInfo with the stored custom key store and stacks it
 * in the pane. setCustomKeyStore must be called before verifyFile for the extra CAs to count.
 */
package org.telvotia.PdfVerifier;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfPKCS7;
import com.itextpdf.text.pdf.PdfReader;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainWindow extends JFrame implements ActionListener {
	private static final long serialVersionUID = 6046017152924351763L;
	JTextField pathname;
	JScrollPane scrollPane;
	/**
	 * Null unless set; it is handed unchanged to every SignatureInfo.
	 */
	private KeyStore customKeystore;
	
	MainWindow() {
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		JPanel pnl = new JPanel();
		pathname = new JTextField(40);
		pathname.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				if(e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter verifies whatever path is typed, without going through the chooser.
					verifyFile(new File(pathname.getText()));
				}
			}
		});
		
		// The icon is looked up as a resource relative to this class's package.
		JButton btn = new JButton(new ImageIcon(getClass().getResource("document-open-data.png")));
		btn.addActionListener(this);
		// pnl keeps JPanel's default FlowLayout, so these three sit left to right in the order
		// they are added.
		pnl.add(new JLabel("Filename"), BorderLayout.WEST);
		pnl.add(pathname, BorderLayout.CENTER);
		pnl.add(btn, BorderLayout.EAST);
		add(pnl, BorderLayout.NORTH);
		setTitle("Pdf signature verification tool");
        setSize(600, 400);
        setVisible(true);
	}
	
	/**
	 * Each signature found adds its own panel to the result pane, and pack() then sizes the window
	 * to fit it.
	 */
	public void verifyFile(File f) {
		PdfReader r;
		try {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// Results are removed before the file is read, so a file that fails to open leaves no
			// stale signatures behind.
			if(scrollPane != null)
				remove(scrollPane);
			scrollPane = null;
			pathname.setText(f.getPath());
			r = new PdfReader(new FileInputStream(f));
			AcroFields af = r.getAcroFields();
			for(String signatureName:af.getSignatureNames()) {
				addSignature(af, signatureName);
			}
			validate();
			pack();
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		} finally {
			// On failure this clears the removed results from the screen too.
			repaint();
			setCursor(null);
		}		
	}

	public void addSignature(AcroFields af, String signatureName) {
		PdfPKCS7 pkcs7 = af.verifySignature(signatureName);
		// This is false when the signed byte range does not reach the end of the file. The result
		// feeds the "does NOT cover" text.
		boolean coversWholeDocument = af.signatureCoversWholeDocument(signatureName);
		
		SignatureInfo si = new SignatureInfo(pkcs7, coversWholeDocument);
		si.setCustomKeyStore(customKeystore);
		si.process();
		// The CENTER slot holds one component, so the file's first signature adds the pane and
		// every signature is stacked in it, one under another.
		if(scrollPane == null) {
			// GridLayout(0, 1) gives one column with as many rows as there are signatures.
			scrollPane = new JScrollPane(new JPanel(new GridLayout(0, 1)));
			scrollPane.setPreferredSize(new Dimension(600, 400));
			add(scrollPane, BorderLayout.CENTER);
		}
		((JPanel)scrollPane.getViewport().getView()).add(si);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The chooser's directory is remembered per user across runs, in the preference node for
		// this package.
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		JFileChooser jfc = new JFileChooser();
		jfc.setFileFilter(new FileNameExtensionFilter("Pdf files", "pdf", "PDF"));
		String lastUserDir = prefs.get("lastUserDir", null);
		if(lastUserDir != null)
			jfc.setCurrentDirectory(new File(lastUserDir));
		if(jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			prefs.put("lastUserDir", jfc.getCurrentDirectory().getPath());
			verifyFile(jfc.getSelectedFile());
		}
	}

	public void setCustomKeyStore(KeyStore ks) {
		this.customKeystore=ks;
	}
}
