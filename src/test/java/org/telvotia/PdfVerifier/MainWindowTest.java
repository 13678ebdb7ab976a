/*
 * Drives PdfVerifier.main with argument lists, then inspects the Swing component tree of each
 * MainWindow it leaves open and asserts on verdict texts, their colour and the certificate panels.
 * Each test starts the program through start, which takes the newest displayable MainWindow, and
 * finds components with the recursive helper all. The verdict helper for a window also checks that
 * it shows exactly one signature. User actions go through the real widgets: enterPath fires an
 * Enter key on the path field, and clickOpenAndChoose answers the modal file chooser from a second
 * thread.
 */
package org.telvotia.PdfVerifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Runs the program as a person would, through PdfVerifier.main and the window it opens, and reads
 * what the window shows.
 */
public class MainWindowTest {
	private static final String VALID = "Covers whole document.The signature IS VALID";
	private static final String UNVERIFIED = "Covers whole document.Cannot be verified";

	/**
	 * Frame.getFrames still lists disposed frames, but windows skips undisplayable ones, so
	 * disposing after each test keeps its windows out of the next test's counts.
	 */
	@After
	public void disposeWindows() {
		for(Frame f: Frame.getFrames())
			f.dispose();
	}

	@Test
	public void noArgumentsOpensAnEmptyWindowWithFieldAndOpenButton() {
		MainWindow w = start();
		assertTrue(w.isVisible());
		assertEquals("", w.pathname.getText());
		JButton open = all(w, JButton.class).get(0);
		assertNotNull(open.getIcon());
		assertEquals(22, open.getIcon().getIconWidth());
		assertTrue(all(w, SignatureInfo.class).isEmpty());
	}

	@Test
	public void customCAVerifiesSignedFileAndShowsTheChain() {
		MainWindow w = start("--custom-CA=" + resource("ca.pem"), resource("signed.pdf"));
		JTextField verdict = verdict(w);
		assertEquals(VALID, verdict.getText());
		assertNotEquals(Color.red, verdict.getForeground());

		// The signer, then its issuer; the walk up the chain stops at the self-signed root.
		List<CertificateInfo> panels = all(w, CertificateInfo.class);
		assertEquals(2, panels.size());
		List<String> signer = texts(panels.get(0));
		assertEquals("Test Signer", signer.get(0));
		assertTrue(signer.contains("b3:9e:25:99:08:6b:4a:37:5a:a5:c2:df:1c:00:93:d1:a5:40:13:5d"));
		assertTrue(signer.contains("02:91:90:87:46:88:38:cd:ed:9c:24:19:3f:66:5a:1b"));
		assertEquals("Test Root CA", texts(panels.get(1)).get(0));
	}

	@Test
	public void customCAAppliesOnlyToTheFilesAfterIt() {
		// Arguments are taken in order, so two windows open: the first file is checked before the
		// CA is given and stays unverified, and the second is checked after it.
		start(resource("signed.pdf"), "--custom-CA=" + resource("ca.pem"), resource("signed.pdf"));
		List<MainWindow> windows = windows();
		assertEquals(2, windows.size());
		JTextField before = verdict(windows.get(0));
		assertTrue(before.getText(), before.getText().startsWith(UNVERIFIED));
		assertEquals(Color.red, before.getForeground());
		assertEquals(VALID, verdict(windows.get(1)).getText());
	}

	@Test
	public void modifiedDocumentIsReportedInRed() {
		JTextField verdict = verdict(start("--custom-CA=" + resource("ca.pem"), resource("modified.pdf")));
		assertEquals("Covers whole document.The document was modified after it was signed.", verdict.getText());
		assertEquals(Color.red, verdict.getForeground());
	}

	@Test
	public void appendedUpdateIsNotCovered() {
		JTextField verdict = verdict(start("--custom-CA=" + resource("ca.pem"), resource("appended.pdf")));
		assertTrue(verdict.getText(), verdict.getText().startsWith("Does NOT cover whole document."));
	}

	// twice-signed.pdf is signed.pdf with a second signature appended by the self-signed
	// "CN=Second Signer,O=Signers\, Inc.,C=SK".
	@Test
	public void everySignatureOfTheFileIsShown() {
		MainWindow w = start("--custom-CA=" + resource("ca.pem"), resource("twice-signed.pdf"));
		// The layout shows just the last component added to the center.
		Container shown = (Container)((BorderLayout)w.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
		List<String> verdicts = new ArrayList<String>();
		for(SignatureInfo signature: all(shown, SignatureInfo.class))
			verdicts.add(verdict(signature).getText());
		assertEquals(2, verdicts.size());
		// The first signature no longer covers the file once the second is appended. The second is
		// self-signed, so ca.pem cannot vouch for it.
		assertTrue(verdicts.toString(), verdicts.containsAll(Arrays.asList("Does NOT cover whole document.The signature IS VALID",
				UNVERIFIED + " against the KeyStore or the certificate chain")));
	}

	@Test
	public void nameWithAnEscapedCommaIsShownWhole() {
		MainWindow w = start(resource("twice-signed.pdf"));
		List<String> names = new ArrayList<String>();
		for(CertificateInfo panel: all(w, CertificateInfo.class))
			names.addAll(texts(panel).subList(0, 3));
		assertTrue(names.toString(), names.containsAll(Arrays.asList("Second Signer", "Signers, Inc.", "SK")));
	}

	@Test
	public void missingCustomCAStillVerifiesAgainstCacerts() {
		// The path names a file that does not exist, so no custom CA is loaded; verification must
		// still run and report the signature unverified rather than fail.
		MainWindow w = start("--custom-CA=" + new File("no-such-ca.pem").getAbsolutePath(), resource("signed.pdf"));
		JTextField verdict = verdict(w);
		assertTrue(verdict.getText(), verdict.getText().startsWith(UNVERIFIED));
		assertEquals(Color.red, verdict.getForeground());
	}

	@Test
	public void typedPathAndEnterReplacesThePreviousResults() {
		MainWindow w = start();
		enterPath(w, resource("modified.pdf"));
		// The second Enter must discard the first result; one scroll pane, and the single
		// SignatureInfo that verdict requires, both fail if results pile up.
		enterPath(w, resource("signed.pdf"));
		assertEquals(1, all(w, JScrollPane.class).size());
		assertTrue(verdict(w).getText().startsWith(UNVERIFIED));
	}

	@Test
	public void openButtonVerifiesTheChosenFileAndRemembersItsFolder() throws Exception {
		// The remembered folder lives in user preferences and would carry over between runs, so it
		// is cleared here and the earlier value is put back in finally.
		Preferences prefs = Preferences.userNodeForPackage(MainWindow.class);
		String saved = prefs.get("lastUserDir", null);
		prefs.remove("lastUserDir");
		try {
			MainWindow w = start();
			File chosen = new File(resource("modified.pdf"));
			clickOpenAndChoose(w, chosen);
			assertTrue(verdict(w).getText().endsWith("The document was modified after it was signed."));

			File openedIn = clickOpenAndChoose(w, new File(resource("appended.pdf")));
			// The second chooser must open in the first chosen file's folder; canonical forms stop
			// two spellings of one path from failing the comparison.
			assertEquals(chosen.getParentFile().getCanonicalFile(), openedIn.getCanonicalFile());
			assertTrue(verdict(w).getText().startsWith("Does NOT cover whole document."));
			assertEquals(1, all(w, JScrollPane.class).size());
		} finally {
			if(saved != null)
				prefs.put("lastUserDir", saved);
		}
	}

	/** Clicks the open button and picks the file in the chooser; returns the folder it opened in. */
	private static File clickOpenAndChoose(MainWindow w, File file) throws Exception {
		// A one-element array lets the lambda hand back its result; null also means no chooser has
		// been answered yet.
		final File[] openedIn = new File[1];
		// The chooser is modal, so the click blocks the event thread until it closes; this thread
		// polls every 50 ms, on the event thread, for a showing chooser and approves the file in
		// it.
		Thread picker = new Thread(() -> {
			try {
				while(openedIn[0] == null) {
					Thread.sleep(50);
					SwingUtilities.invokeAndWait(() -> {
						for(Window dialog: Window.getWindows()) {
							List<JFileChooser> choosers = all(dialog, JFileChooser.class);
							if(dialog.isShowing() && !choosers.isEmpty()) {
								openedIn[0] = choosers.get(0).getCurrentDirectory();
								choosers.get(0).setSelectedFile(file);
								choosers.get(0).approveSelection();
							}
						}
					});
				}
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		});
		picker.start();
		// invokeAndWait returns only after the chooser closes and the click's handling ends; join
		// then waits up to 10 s, and a timeout leaves the returned folder null.
		SwingUtilities.invokeAndWait(() -> all(w, JButton.class).get(0).doClick());
		picker.join(10000);
		return openedIn[0];
	}

	private static void enterPath(MainWindow w, String path) {
		w.pathname.setText(path);
		// A KEY_PRESSED Enter is what a JTextField binds to its accept action, so the field's
		// action listeners run as if the user had pressed Enter.
		w.pathname.dispatchEvent(new KeyEvent(w.pathname, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.VK_ENTER, '\n'));
	}

	private static MainWindow start(String... args) {
		// The last displayable MainWindow listed is taken as the window that main has just opened.
		PdfVerifier.main(args);
		List<MainWindow> windows = windows();
		return windows.get(windows.size() - 1);
	}

	private static List<MainWindow> windows() {
		List<MainWindow> found = new ArrayList<MainWindow>();
		for(Frame f: Frame.getFrames())
			if(f instanceof MainWindow && f.isDisplayable())
				found.add((MainWindow)f);
		return found;
	}

	private static JTextField verdict(MainWindow w) {
		List<SignatureInfo> signatures = all(w, SignatureInfo.class);
		assertEquals(1, signatures.size());
		return verdict(signatures.get(0));
	}

	/** The verdict is the second text field of a signature's pane, after the signing date. */
	private static JTextField verdict(SignatureInfo signature) {
		return all(signature, JTextField.class).get(1);
	}

	private static List<String> texts(Container c) {
		List<String> texts = new ArrayList<String>();
		for(JTextField tf: all(c, JTextField.class))
			texts.add(tf.getText());
		return texts;
	}

	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for(Component child: c.getComponents()) {
			// A match is still searched inside, so nested instances are found too; results come in
			// depth-first order, which the get(0) and get(1) lookups rely on.
			if(type.isInstance(child))
				found.add(type.cast(child));
			if(child instanceof Container)
				found.addAll(all((Container)child, type));
		}
		return found;
	}

	private static String resource(String name) {
		// The path is resolved against the working directory, so the tests expect to run from the
		// project root.
		return new File("src/test/resources", name).getAbsolutePath();
	}
}
