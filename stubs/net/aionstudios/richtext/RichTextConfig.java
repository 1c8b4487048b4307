package net.aionstudios.richtext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the rich-text library's configuration. Each file in the folder defines the tag
 * named by the file's name without its extension: HTML in which {argument} and {body} are filled
 * from [tag argument]body[/].
 */
public class RichTextConfig {

	static final Map<String, String> tags = new HashMap<>();

	public static void loadRichTextTags(String folder) {
		File[] files = new File(folder).listFiles(File::isFile);
		if (files == null) {
			System.err.println("No rich-text tag folder at " + folder);
			return;
		}
		for (File f : files) {
			try {
				tags.put(f.getName().replaceFirst("\\.[^.]*$", ""), Files.readString(f.toPath()).trim());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
