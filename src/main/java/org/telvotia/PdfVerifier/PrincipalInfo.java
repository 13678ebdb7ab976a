package org.telvotia.PdfVerifier;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.security.Principal;
import java.util.Hashtable;

public class PrincipalInfo extends LabeledFieldContainer {
	private static final long serialVersionUID = -4775873963615680025L;
	/**
	 * Shared across instances; refilling it on every construction just rewrites the same pairs.
	 */
	static Hashtable<String, String> knownFields = new Hashtable<String, String>();
	
	public PrincipalInfo(String title, Principal principal) {
		knownFields.put("C", "Country");
		knownFields.put("L", "Location");
		knownFields.put("O", "Organization");
		knownFields.put("OU", "Organization Unit");
		knownFields.put("CN", "Common Name");
		knownFields.put("E", "e-mail");
		
		GridBagConstraints gbcL = new GridBagConstraints();
		GridBagConstraints gbcR = new GridBagConstraints();
		gbcL.gridy = GridBagConstraints.RELATIVE;
		gbcR.gridy = GridBagConstraints.RELATIVE;
		gbcL.anchor = GridBagConstraints.EAST;
		gbcR.anchor = GridBagConstraints.WEST;
		gbcR.gridx = 1;
		gbcL.gridx = 0;
		gbcL.insets = gbcR.insets = new Insets(2,5,2,5);
		
		
		// getName() yields the RFC 2253 form with no spaces, e.g. "CN=Example,O=Org,C=SK" gives
		// the rows Common Name, Organization and Country. Unmapped keys are shown as they are.
		// Commas and equals signs inside a value are escaped with a backslash, e.g. "O=Org\, Inc.".
		String[] fields =principal.getName().split("(?<!\\\\),");
		for(int i=0; i<fields.length; i++) {
			String[] nameAndValue = fields[i].split("=", 2);
			String fieldName = knownFields.get(nameAndValue[0]);
			String fieldValue = nameAndValue[1].replaceAll("\\\\(.)", "$1");
			labels.add(fieldName == null ? nameAndValue[0]:fieldName);
			values.add(PdfVerifier.createTextField(fieldValue, 20));
		}
	}
}
