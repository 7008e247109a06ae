/*
 * Turns icon names from SwiXML attributes into Swing icons. An SVG name ending in -WxH.svg is
 * loaded at that size multiplied by the font scale, trying the current theme's icon directory
 * first and then the classic one. Any other SVG name goes straight to SvgMultiResolutionImage.
 * Raster names are resolved through ThemeManager, with a UIManager icon as the fallback.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.swixml.Converter;
import org.swixml.SwingEngine;
import org.swixml.dom.Attribute;

public class IconConverter implements Converter<Icon> {
	/**
	 * Group 1 is the path before the size, groups 2 and 3 are the width and height digits, and
	 * group 4 is the extension. For example, a path ending in save-16x16.svg gives 16, 16 and the
	 * same path ending in save.svg.
	 */
	private static final Pattern SVG_PATTERN = Pattern
			.compile("(.*)-([0-9]*)x([0-9]*)(\\.svg)$");

	public static Icon loadIcon(String name, ClassLoader cl) {
		if (name.endsWith(".svg")) {
			Matcher m = SVG_PATTERN.matcher(ThemeManager.getIconDirectory()
					+ name);
			if (!m.find()) {
				return SvgMultiResolutionImage.createIcon(name);
			}

			assert m.groupCount() == 4;
			String simpleName = m.group(1);
			int width = Integer.parseInt(m.group(2));
			int height = Integer.parseInt(m.group(3));

			// Looks first for the file without the size suffix, then for the name exactly as given
			// under the theme directory.
			URL url = cl.getResource(simpleName + m.group(4));
			if (url == null) {
				url = cl.getResource(ThemeManager.getIconDirectory() + name);
			}
			// If neither file exists in the theme directory, the same matching is repeated against
			// the classic directory, ending with the bare name. The url passed on can still be
			// null.
			if (url == null) {
				m = SVG_PATTERN.matcher(ThemeManager.getClassicIconDirectory()
						+ name);
				if (!m.find()) {
					return SvgMultiResolutionImage.createIcon(name);
				}

				assert m.groupCount() == 4;
				simpleName = m.group(1);
				width = Integer.parseInt(m.group(2));
				height = Integer.parseInt(m.group(3));

				url = cl.getResource(simpleName + m.group(4));
				if (url == null) {
					url = cl.getResource(name);
				}
				// The pixel size is the parsed size times the font scale, rounded, so 16 at scale
				// 1.5 gives 24.
				return SvgMultiResolutionImage.createSizedIcon(url,
						Math.round(width * Main.mainOptions.fontScale),
						Math.round(height * Main.mainOptions.fontScale));
			}

			return SvgMultiResolutionImage.createSizedIcon(url,
					Math.round(width * Main.mainOptions.fontScale),
					Math.round(height * Main.mainOptions.fontScale));
		} else {
			URL url = ThemeManager.getIconUrl(name);
			if (url == null) {
				return UIManager.getIcon(name);
			} else {
				return new ImageIcon(url);
			}
		}
	}

	@Override
	public Icon convert(Class<?> type,
			Attribute attr, SwingEngine<?> engine) {
		Icon i = null;
		// A missing attribute yields null, not a default icon.
		if (attr != null) {
			assert engine != null : "Localizer cannot be null";
			i = loadIcon(attr.getValue(), engine.getLocalizer().getClassLoader());
		}
		return i;
	}

	@Override
	public Class<?> convertsTo() {
		return Icon.class;
	}
}
