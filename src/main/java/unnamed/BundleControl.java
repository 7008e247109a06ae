/*
 * Turns .properties bundle resources into PropertyResourceBundle objects read through a UTF-8
 * reader, so their text loads without the platform default charset; other formats go through the
 * inherited loading.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads the program's .properties bundles as UTF-8.
 */
public class BundleControl extends ResourceBundle.Control {
	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IllegalAccessException, InstantiationException, IOException {
		// Formats other than java.properties, such as java.class, keep the default behaviour.
		if (!"java.properties".equals(format)) {
			return super.newBundle(baseName, locale, format, loader, reload);
		}
		InputStream in = loader.getResourceAsStream(toResourceName(toBundleName(baseName, locale), "properties"));
		// Returning null tells the bundle lookup that this locale has no bundle, so it moves on to
		// the next candidate locale.
		if (in == null) {
			return null;
		}
		// Closing the reader also closes the resource stream.
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new PropertyResourceBundle(reader);
		}
	}
}
