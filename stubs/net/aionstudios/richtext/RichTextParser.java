package net.aionstudios.richtext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the rich-text library's parser: turns [tag argument]body[/] into the HTML of the
 * tag loaded by RichTextConfig. Text outside tags, and unknown tags, stay as they are.
 */
public class RichTextParser {

	private static final Pattern TAG = Pattern.compile("\\[(\\w+)(?: ([^\\]]*))?\\](.*?)\\[/\\]", Pattern.DOTALL);

	public static String getRichText(String text) {
		Matcher m = TAG.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String html = RichTextConfig.tags.get(m.group(1));
			String replacement = html == null ? m.group()
					: html.replace("{argument}", m.group(2) == null ? "" : m.group(2)).replace("{body}", m.group(3));
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}

}
