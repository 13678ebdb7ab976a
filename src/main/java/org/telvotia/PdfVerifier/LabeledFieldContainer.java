/*
 * Holds parallel lists of row labels and value components; subclasses fill both, and callers pair
 * them by index.
 */
package org.telvotia.PdfVerifier;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class LabeledFieldContainer {
	List<String>labels = new ArrayList<String>();
	List<JComponent>values = new ArrayList<JComponent>();
	
	List<String>getLabels(){
		return labels;
	}
	
	List<JComponent>getFields(){
		return values;
	}
}
