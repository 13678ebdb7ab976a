/*
 * Produces one "Between" row. Its value is a small panel with the notBefore and notAfter dates as
 * dd-MM-yyyy fields side by side.
 */
package org.telvotia.PdfVerifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

public class ValidityInfo extends LabeledFieldContainer {
	private static final long serialVersionUID = -3010121833819687165L;

	public ValidityInfo(Date notBefore, Date notAfter, boolean valid, String msg) {
		GridBagConstraints gbc = new GridBagConstraints();
		// RELATIVE places each field to the right of the previous one, so both dates share one
		// row.
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2,0,2,5);
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		labels.add("Between");
		JPanel pnl = new JPanel(new GridBagLayout());
		pnl.add(PdfVerifier.createTextField(df.format(notBefore), 8), gbc);
		pnl.add(PdfVerifier.createTextField(df.format(notAfter), 8), gbc);
		values.add(pnl);
	}

}
