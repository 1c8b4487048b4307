package net.aionstudios.jdc.content;

import java.util.Map;

/**
 * Stand-in for the JDC head element: the page element that names an element processor, with the
 * tag and attributes the page gave it.
 */
public class JDCHeadElement extends JDCElement {

	public JDCHeadElement(String tag, Map<String, String> attributes) {
		super(tag);
		getAttributes().putAll(attributes);
	}

}
