package com.zennotec;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every R.type.name that the Java code names is in the built resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/**
	 * The look-behind skips android.R and names such as xR.string; only these resource types are
	 * checked.
	 */
	private static final Pattern USE = Pattern.compile(
			"(?<![\\w.])R\\.(anim|array|color|dimen|drawable|id|layout|plurals|raw|string|style)\\.(\\w+)");

	@Test
	public void everyResourceTheCodeNamesExists() throws IOException {
		Set<String> used = new TreeSet<String>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// Path.endsWith matches the whole last name, so only files named exactly R.java
				// are skipped.
				if (!file.toString().endsWith(".java") || file.endsWith("R.java"))
					continue;
				Matcher m = USE.matcher(new String(Files.readAllBytes(file), "UTF-8"));
				while (m.find())
					if (!m.group(2).equals("class"))
						used.add(m.group(1) + "/" + m.group(2));
			}
		}
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Set<String> missing = new TreeSet<String>();
		for (String name : used) {
			String[] parts = name.split("/");
			// Style names with dots are written with underscores in Java, so the dotted name is
			// tried second.
			if (res.getIdentifier(parts[1], parts[0], "www.enjoysay.com") == 0
					&& res.getIdentifier(parts[1].replace('_', '.'), parts[0], "www.enjoysay.com") == 0)
				missing.add(name);
		}
		// Comparing with an empty set makes a failure list every missing name.
		assertEquals(new TreeSet<String>(), missing);
	}
}
