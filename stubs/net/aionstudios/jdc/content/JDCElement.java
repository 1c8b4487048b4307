package net.aionstudios.jdc.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the JDC element: an HTML element built by processors. Text is written as given,
 * attribute values are escaped, a null value makes a bare attribute.
 */
public class JDCElement {

	private static final Set<String> VOID_TAGS = Set.of("input", "meta", "img", "br", "link");

	private final String tag;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private String text = "";
	private final List<JDCElement> children = new ArrayList<>();

	public JDCElement(String tag) {
		this.tag = tag;
	}

	public JDCElement setAttribute(String name, String value) {
		attributes.put(name, value);
		return this;
	}

	public JDCElement setText(String text) {
		this.text = text;
		return this;
	}

	public JDCElement addChild(JDCElement child) {
		children.add(child);
		return this;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * The text followed by the children, as HTML.
	 */
	public String getInnerHtml() {
		StringBuilder sb = new StringBuilder(text);
		for (JDCElement child : children) {
			sb.append(child.toHtml());
		}
		return sb.toString();
	}

	public String toHtml() {
		StringBuilder sb = new StringBuilder("<").append(tag);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(' ').append(a.getKey());
			if (a.getValue() != null) {
				sb.append("=\"").append(a.getValue().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append('"');
			}
		}
		sb.append('>');
		if (!VOID_TAGS.contains(tag)) {
			sb.append(getInnerHtml()).append("</").append(tag).append('>');
		}
		return sb.toString();
	}

}
