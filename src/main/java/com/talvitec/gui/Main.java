/*
 * Starts the desktop application and runs its command-line batch exports. `main` checks the JVM
 * major version, loads saved options and the locale, and resolves the install directory. It then
 * parses switches and either runs an export and exits, or queues look-and-feel setup and window
 * creation on the Swing event thread. Shared state lives in public static fields (option objects,
 * dialogs, export targets, the theme table) that other classes read. Most of those paths
 * dereference `mainOptions`, so option loading must come first. The queued UI tasks run in the
 * order they are posted, so fonts, icons and the look and feel are in place before `initialize`
 * builds the window.
 */
package com.talvitec.gui;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.talvitec.engine.BinaryResolution;
import com.talvitec.engine.connection.BundledConnection;
import com.talvitec.engine.connection.Connection;
import com.talvitec.engine.protocol.LicenseMissingException;
import com.talvitec.language.LanguageServer;
import com.talvitec.model.OSUtils;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.io2.CachedOutputStream;
import com.talvitec.model.system.EmptyTranslator;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenURIEvent;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.IconUIResource;
import javax.swing.text.html.HTMLDocument;

import org.freehep.graphicsbase.util.UserProperties;
import org.swixml.SwingEngine;

import unnamed.ReportPrototype;
import unnamed.HyperlinkCursorListener;
import unnamed.MainWindow;
import unnamed.VersionChecker;
import unnamed.VersionInfo;
import unnamed.LookAndFeelOption;
import unnamed.ThemeManager;
import unnamed.TemplateExporter;
import unnamed.TemplateView;
import unnamed.LscView;
import unnamed.ExportFormatChecker;
import unnamed.NullOutputStream;
import unnamed.SvgMultiResolutionImage;
import unnamed.ConfirmDialog;
import unnamed.ErrorReporter;
import unnamed.AntialiasedEditorPane;
import unnamed.EncapsulatedWriter;

/**
 * Holds only static state and static methods; static fields and the two static blocks run top to
 * bottom at class load, so `binaryResolution`, `LOCALE` and `themes` exist before `main` starts.
 */
public class Main {
	/**
	 * Each flag is true when the named system property is set to any value, even an empty one, and
	 * is fixed for the life of the JVM.
	 */
	public static final boolean EXTRA_FEATURES = System.getProperty("talvitec.extra") != null;
	public static final boolean YGGDRASIL_FEATURES = System.getProperty("talvitec.yggdrasil") != null;
	public static final boolean LSC = System.getProperty("talvitec.lsc") != null;

	public static final String DEFAULT_NEW_SYSTEM = "com/talvitec/model/default.xml";
	public static final String DEFAULT_OPTIONS = "com/talvitec/resource/options.xml";

	/**
	 * Stays null in GUI runs here; the two batch export paths create a `ReportPrototype` on first
	 * use when it is still null.
	 */
	public static DocumentPrototype protoDoc = null;
	public static float defaultEditorZoom = 1.0f;
	public static float defaultSimulatorZoom = 0.75f;

	/**
	 * Computed during class initialization, before `main`; `configureLanguageServer` and
	 * `getInstallDirectory` both depend on it.
	 */
	public static BinaryResolution binaryResolution = createBinaryResolution();

	public static String DOCUMENTATION_URL = "https://docs.toolsuite.example";
	/**
	 * Filled by `handleOption`; a non-null `exportTemplate` or `exportXTAFile` makes
	 * `handleCommandLineSwitches` run a batch job and exit before any window exists.
	 */
	public static String exportTemplate = null;
	public static String exportFile = null;
	public static String exportXTAFile = null;

	/**
	 * The dialogs stay null until `initialize` creates them on the event thread, so code that may
	 * run earlier, such as the uncaught exception handler, must check for null first.
	 */
	public static ErrorReporter warningDialog;
	public static ConfirmDialog choiceDialog;
	public static ErrorReporter errorDialog;
	public static ErrorReporter fatalErrorDialog;
	public static ErrorReporter queryResultDialog;
	private static MainWindow frame;

	public static boolean antialias = true;

	/**
	 * `getBundle` without a locale uses `Locale.getDefault()`, so `loadDefaultAndSavedOption`
	 * reloads it after changing the default; the theme labels built in the last static block come
	 * from this first bundle.
	 */
	public static ResourceBundle LOCALE = ResourceBundle.getBundle("locale.Main");
	public static final String ENCAPSULATED = "Talvitec.Encapsulated";

	/**
	 * The first entry is the JVM default at class load, so it can repeat one of the explicit
	 * languages that follow.
	 */
	public static Locale[] supportedLocales = {
		Locale.getDefault(),
		new Locale.Builder().setLanguage("en").build(),
		new Locale.Builder().setLanguage("da").build(),
		new Locale.Builder().setLanguage("fr").build(),
		new Locale.Builder().setLanguage("jp").build(),
		new Locale.Builder().setLanguage("zh").build(),
		new Locale.Builder().setLanguage("ru").build(),
		new Locale.Builder().setLanguage("lt").build(),
	};

	public static MainOptions mainOptions;
	public static ViewOptions editorOptions;
	public static ViewOptions displayOptions;
	public static OSLCOptions oslcRequirementOptions;
	public static OSLCOptions oslcModelOptions;
	public static OSLCOptions oslcSuiteOptions;
	public static OSLCOptions oslcUploadOptions;

	public static boolean isDarkTheme() {
		// Returns false before options are loaded, so any caller during early startup sees a light
		// theme.
		if (mainOptions == null) {
			return false;
		}
		return mainOptions.themeName.equals("FLATLAF_DARK");
	}

	static {
		// silence anything printed to stdout while probing the platform
		PrintStream out = System.out;
		// Anything printed while `SwingEngine` checks the platform is discarded, and the saved
		// stream is put back right after.
		System.setOut(new PrintStream(new NullOutputStream()));
		if (SwingEngine.isMacOSX()) {
			// These properties are set in the static initializer, so they are in place before
			// `main` touches AWT, which is when macOS reads them.
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("apple.awt.application.name", "TALVITEC");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "TALVITEC");
		}
		System.setOut(out);
	}

	public static void main(String[] args) {
		String jreVersion = System.getProperty("java.version");
		if (jreVersion != null && !jreVersion.isBlank()) {
			try {
				// Only the major number is compared: "17.0.2" gives 17 and a bare "21" parses
				// whole, while a legacy "1.8.0_301" gives 1 and exits with status 1.
				int idx = jreVersion.indexOf('.');
				int version = (idx < 0) ? Integer.parseInt(jreVersion) : Integer.parseInt(jreVersion.substring(0, idx));
				if (version < 11) {
					System.err.println(MessageFormat.format("TALVITEC requires JAVA virtual machine {0} or higher.", 11));
					System.exit(1);
				}
			} catch (Exception e) {
				System.err.println("JRE version check failed: " + e.getLocalizedMessage());
			}
		}

		// Must run first: `configureLanguageServer`, `--theme` parsing and
		// `handleCommandLineSwitches` all read or write `mainOptions`.
		loadDefaultAndSavedOption();
		File installDir = getInstallDirectory();
		configureLanguageServer();
		URI fileUri = processCommandLine(args);

		// Runs before the headless check, so an `--export` or `--export-xta` run ends here with
		// `System.exit` and never reaches it.
		handleCommandLineSwitches(fileUri);

		if (GraphicsEnvironment.isHeadless()) {
			System.out.println(getResourceString("m_gui_headlessModeNotSupported"));
			return;
		}

		setupDefaultExceptionHandler();
		setupSwingLookAndFeel(installDir);

		// Posted after the tasks `setupSwingLookAndFeel` queued, so first-in first-out dispatch
		// builds the window only after fonts, icons, look and feel and the Swing bundle are set.
		SwingUtilities.invokeLater(() -> initialize(fileUri));
	}

	private static Locale getConfiguredLocale(String language) {
		// Underscores are turned into hyphens so stored values like "en_US" parse as the tag
		// "en-US". Text with no valid language subtag, such as "!!", yields an empty language and
		// falls back to the JVM default.
		if (language == null || language.isBlank()) {
			return Locale.getDefault();
		}
		Locale locale = Locale.forLanguageTag(language.trim().replace('_', '-'));
		if (locale.getLanguage().isEmpty()) {
			return Locale.getDefault();
		}
		return locale;
	}

	private static void configureLanguageServer() {
		LanguageServer.setBinaryResolutionStrategy(binaryResolution);
		// When autocomplete is turned off in the options, the language server is disabled as soon
		// as its binary strategy is set.
		if (!mainOptions.enabledAutocomplete) {
			LanguageServer.disable();
		}
	}

	private static void loadDefaultAndSavedOption() {
		mainOptions = new MainOptions();
		boolean hasValidLanguage = mainOptions.language != null && !mainOptions.language.isEmpty();
		if (hasValidLanguage) {
			Locale locale = getConfiguredLocale(mainOptions.language);
			// Keeps only the language code, so a stored "de_AT" is written back as "de".
			mainOptions.language = locale.getLanguage();
			Locale.setDefault(locale);
			SwingEngine.setDefaultLocale(locale);
			// Reloaded because the default locale was just changed and `LOCALE` still holds the
			// bundle picked at class load.
			LOCALE = ResourceBundle.getBundle("locale.Main");
		}
		editorOptions = new ViewOptions("editor");
		displayOptions = new ViewOptions("display");
		oslcRequirementOptions = new OSLCOptions("oslcRequirements");
		oslcModelOptions = new OSLCOptions("oslcModels");
		oslcSuiteOptions = new OSLCOptions("oslcSuite");
		oslcUploadOptions = new OSLCOptions("oslcUpload");
	}

	/**
	 * Queued on the event thread before `initialize`; the handlers read the static `frame` only
	 * when an event arrives.
	 */
	public static void setupPlatformIntegration() {
		try {
			if (java.awt.Taskbar.isTaskbarSupported()) {
				java.awt.Taskbar taskbar = java.awt.Taskbar.getTaskbar();
				if (taskbar.isSupported(java.awt.Taskbar.Feature.ICON_IMAGE)) {
					java.net.URL iconUrl = ClassLoader.getSystemResource("com/talvitec/resource/images/icon-64x64.png");
					if (iconUrl != null) {
						taskbar.setIconImage(new ImageIcon(iconUrl).getImage());
					}
				}
			}

			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				if (desktop.isSupported(Desktop.Action.APP_PREFERENCES)) {
					desktop.setPreferencesHandler((PreferencesEvent evt) -> {
						frame.showLicenseDialog();
					});
				}
				if (desktop.isSupported(Desktop.Action.APP_ABOUT)) {
					desktop.setAboutHandler((AboutEvent evt) -> {
						frame.showAboutDialog();
					});
				}
				if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
					// The system quit request is always cancelled after `exitApplication` is
					// asked, so the application's own exit path decides whether the process ends.
					desktop.setQuitHandler((QuitEvent evt, QuitResponse response) -> {
						frame.exitApplication();
						response.cancelQuit();
					});
				}
				if (desktop.isSupported(Desktop.Action.APP_OPEN_FILE)) {
					desktop.setOpenFileHandler((OpenFilesEvent evt) -> {
						// Only the first file of a multi-file open request is used, and only after
						// the user agrees to drop unsaved changes.
						if (evt.getFiles().isEmpty()) {
							return;
						}
						if (frame.confirmUnsavedChanges()) {
							frame.openFile(evt.getFiles().get(0));
						}
					});
				}
				if (desktop.isSupported(Desktop.Action.APP_OPEN_URI)) {
					desktop.setOpenURIHandler((OpenURIEvent evt) -> {
						try {
							if (frame.confirmUnsavedChanges()) {
								frame.openUri(evt.getURI(), false);
							}
						} catch (IOException e) {
							System.err.println("Failed to open " + evt.getURI());
						}
					});
				}
			}
		} catch (SecurityException | UnsupportedOperationException e) {
			System.err.println("Desktop integration: " + e.getMessage());
		}
	}

	/**
	 * Builds two ligature-enabled code fonts from the configured family: one fixed at 14 points
	 * and one matching the current text field size. Called after font scaling, so a 12-point
	 * `TextField.font` at scale 1.5 gives an 18-point scaled font.
	 */
	public static void populateCodeFont() {
		assert (mainOptions != null);
		Font baseFont = new Font(mainOptions.font_family, java.awt.Font.PLAIN, 14);
		HashMap<java.awt.font.TextAttribute, Object> attributes = new HashMap<java.awt.font.TextAttribute, Object>(baseFont.getAttributes());
		attributes.put(java.awt.font.TextAttribute.LIGATURES, java.awt.font.TextAttribute.LIGATURES_ON);
		Font codeFont = baseFont.deriveFont(attributes);
		// `UIManager.getFont` sees the value put by the scaling loop, so this size already
		// includes `fontScale`.
		int size = UIManager.getFont("TextField.font").getSize();
		baseFont = new Font(mainOptions.font_family, Font.PLAIN, size);
		attributes = new HashMap<java.awt.font.TextAttribute, Object>(baseFont.getAttributes());
		attributes.put(java.awt.font.TextAttribute.LIGATURES, java.awt.font.TextAttribute.LIGATURES_ON);
		Font codeFontScaled = baseFont.deriveFont(attributes);
		DocumentPrototype.codeFont = codeFont;
		DocumentPrototype.codeFontScaled = codeFontScaled;
		// Also installs a fresh `ReportPrototype` as the exporter's document type as a side effect
		// of font setup.
		TemplateExporter.documentType = new ReportPrototype();
	}

	public static void setupSwingLookAndFeel(File installDir) {
		// The dismiss delay is in milliseconds, so tooltips stay up for 100 seconds.
		SwingUtilities.invokeLater(() -> ToolTipManager.sharedInstance().setDismissDelay(100000));

		SwingUtilities.invokeLater(Main::setupPlatformIntegration);

		File fontDir = new File(installDir, "fonts");
		loadFonts(fontDir);
		// Scaling is skipped unless the factor differs from 1 by more than 0.001, so float noise
		// around 1.0 leaves the defaults untouched.
		if (Math.abs(mainOptions.fontScale - 1.0f) > 0.001) {
			float fontScale = mainOptions.fontScale;
			UIDefaults defs = UIManager.getLookAndFeelDefaults();
			Enumeration<Object> keys = defs.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				// Matches any key whose name contains "font" in any case; a 13-point font at scale
				// 1.25 becomes 16.25 points.
				if (key.toString().toLowerCase().contains("font")) {
					Font font = defs.getFont(key);
					if (font != null) {
						Font newFont = font.deriveFont(font.getSize2D() * fontScale);
						HashMap<java.awt.font.TextAttribute, Object> attributes = new HashMap<java.awt.font.TextAttribute, Object>(newFont.getAttributes());
						attributes.put(java.awt.font.TextAttribute.LIGATURES, java.awt.font.TextAttribute.LIGATURES_ON);
						newFont = newFont.deriveFont(attributes);
						// Written to the `UIManager` developer layer, which outranks look-and-feel
						// defaults and survives the later `setLookAndFeel`. The `FontUIResource`
						// wrapper lets components treat it as a theme value.
						UIManager.put(key, new FontUIResource(newFont));
					}
				}
			}

			String[] keysToScale = {
				"Button.textIconGap",
				"CheckBox.textIconGap",
				"RadioButton.textIconGap",
				"Slider.majorTickLength",
				"Slider.trackWidth",
				"TabbedPane.textIconGap",
				"ToggleButton.textIconGap",
				"Tree.rowHeight",
				"Tree.leftChildIndent",
				"Tree.rightChildIndent"
			};
			for (String key : keysToScale) {
				// `getInt` gives 0 for a missing or non-integer key, and zero is skipped below, so
				// only present nonzero values change; a `Tree.rowHeight` of 20 at scale 1.5
				// becomes 30.
				Object obj = defs.getInt(key);
				if (obj != null) {
					int value = (int) obj;
					if (value != 0) { // else use system default
						obj = Math.round(value * fontScale);
						UIManager.put(key, obj);
					}
				}
			}

			String[] dimensionsToScale = {
				"ColorChooser.swatchesRecentSwatchSize",
				"ColorChooser.swatchesSwatchSize",
				"OptionPane.minimumSize",
				"ProgressBar.horizontalSize",
				"ProgressBar.verticalSize",
				"ScrollBar.minimumThumbSize",
				"ScrollBar.maximumThumbSize",
				"Slider.horizontalSize",
				"Slider.verticalSize",
				"Slider.minimumHorizontalSize",
				"Slider.minimumVerticalSize",
				"Spinner.arrowButtonSize",
				"ToolBar.separatorSize",
			};
			for (String key : dimensionsToScale) {
				Dimension dimension = defs.getDimension(key);
				if (dimension != null) {
					// Changes the `Dimension` objects held in the defaults table in place.
					// `setSize(double, double)` rounds up, so 16×16 at scale 1.3 becomes 21×21.
					dimension.setSize(dimension.getWidth() * fontScale,
							dimension.getHeight() * fontScale);
				}
			}

			String[] insetKeys = {
				"Button.margin",
				"CheckBox.margin",
				"CheckBox.totalInsets",
				"Menu.margin",
				"MenuItem.margin",
				"CheckBoxMenuItem.margin",
				"RadioButtonMenuItem.margin",
				"RadioButton.margin",
				"RadioButton.totalInsets",
				"ToggleButton.margin",
				"EditorPane.margin",
				"FormattedTextField.margin",
				"PasswordField.margin",
				"TextArea.margin",
				"TextField.margin",
				"TextPane.margin",
				"Slider.focusInsets",
				"Spinner.arrowButtonInsets",
				"TabbedPane.contentBorderInsets",
				"TabbedPane.selectedTabPadInsets",
				"TabbedPane.tabAreaInsets",
				"TabbedPane.tabInsets",
			};
			// Holds the hash of each `Insets` after it is scaled. An instance shared by several
			// keys then matches its new hash and is enlarged only once.
			HashSet<Integer> hashes = new HashSet<Integer>();
			for (String key : insetKeys) {
				Insets insets = defs.getInsets(key);
				if (insets != null && !hashes.contains(insets.hashCode())) {
					// Changes the stored `Insets` in place; margins of 2,14,2,14 at scale 1.5
					// become 3,21,3,21.
					insets.set(Math.round(insets.top * fontScale), Math.round(insets.left * fontScale),
							Math.round(insets.bottom * fontScale), Math.round(insets.right * fontScale));
					hashes.add(insets.hashCode());
				}
			}
		}
		// Must follow the scaling loop so the scaled code font picks up the enlarged
		// `TextField.font` size.
		populateCodeFont();
		replaceSwingIcons();

		LookAndFeelOption option;
		option = mainOptions.getTheme();
		// Applied now for code running before the event-thread task below, and applied again there
		// once the chosen look and feel is installed.
		ThemeManager.apply(option);

		SwingUtilities.invokeLater(() -> {
			try {
				// Dark options are set up through FlatLaf with extra defaults from the colors
				// resource package; every other option is installed by its class name.
				if (option.darkMode) {
					FlatDarkLaf.registerCustomDefaultsSource("com.talvitec.resource.colors");
					FlatDarkLaf.setup();
				} else {
					UIManager.setLookAndFeel(option.path);
				}
				ThemeManager.apply(option);
			} catch (Exception e) {
				System.out.println("Warning: failed setting the Look and Feel");
			}
		});

		SwingUtilities.invokeLater(() -> {
			try {
				// Adds the application's translations for Swing's built-in texts; queued last,
				// after the look-and-feel task.
				UIManager.getDefaults().addResourceBundle("locale.Swing");
			} catch (Exception e) {
				System.err.println("While setting Swing locale: " + e);
			}
		});
	}

	private static void setupDefaultExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			try {
				e.printStackTrace();
				// These two errors end the process at once; any other uncaught throwable is shown
				// in the fatal error dialog on the event thread.
				if ((e instanceof HeadlessException) || (e instanceof NoClassDefFoundError)) {
					System.exit(1);
				} else {
					SwingUtilities.invokeLater(() -> {
						if (fatalErrorDialog != null) {
							fatalErrorDialog.handleThrowable(e);
							return;
						}
						// Reached when the failure happens before `initialize` has created the
						// dialogs, so there is nowhere to report it.
						System.exit(1);
					});
				}
			} catch (Exception e1) {
				// If reporting itself throws, the original throwable's trace is printed again
				// before exiting.
				System.err.println("Exception inside exception handler: ");
				e.printStackTrace();
				System.exit(1);
			}
		});
	}

	public static void openBrowser(String url) {
		try {
			Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
			URI uri = new URI(url);
			// The OS command path is used only when desktop browsing is unavailable. Each command
			// is waited on, and a nonzero exit code falls back to `desktop.browse`.
			if (!Desktop.isDesktopSupported() || !desktop.isSupported(Desktop.Action.BROWSE)) {
				switch (OSUtils.getOS()) {
				case LINUX: {
					String desktopSession = System.getenv("XDG_CURRENT_DESKTOP");
					// Without an `XDG_CURRENT_DESKTOP` session the Debian-style `sensible-browser`
					// command is tried; otherwise `xdg-open` is used.
					if (desktopSession == null || desktopSession.isBlank()) {
						Process process = Runtime.getRuntime().exec(new String[]{"sensible-browser", url});
						process.waitFor();
						if (process.exitValue() != 0) {
							desktop.browse(uri);
						}
						return;
					}
					Process process = Runtime.getRuntime().exec(new String[]{"xdg-open", url});
					process.waitFor();
					if (process.exitValue() != 0) {
						desktop.browse(uri);
					}
					return;
				}
				case MACOS: {
					Process process = Runtime.getRuntime().exec(new String[]{"open", url});
					process.waitFor();
					if (process.exitValue() == 0) {
						break;
					}
					desktop.browse(uri);
					break;
				}
				case WIN: {
					Process process = Runtime.getRuntime().exec(new String[]{"start", url});
					process.waitFor();
					if (process.exitValue() != 0) {
						desktop.browse(uri);
					}
					break;
				}
				default: {
					desktop.browse(uri);
				}
				}
				return;
			}
			desktop.browse(uri);
		} catch (Exception e) {
			// Any failure, including a malformed URL or an interrupted wait, shows the localized
			// message with the URL; type 1 is `JOptionPane.INFORMATION_MESSAGE`.
			JOptionPane.showMessageDialog(null, MessageFormat.format(Main.LOCALE.getString("m_browserfailed"), url), "Failed to open Browser", 1);
		}
	}

	private static void handleCommandLineSwitches(URI uri) {
		// The system properties are set only when antialiasing is on (the default, or
		// `--antialias`); `--no-antialias` leaves the platform settings alone.
		if (antialias) {
			System.setProperty("awt.useSystemAAFontSettings", "on");
			System.setProperty("swing.aatext", "true");
		}

		if (mainOptions.language != null && !mainOptions.language.isEmpty()) {
			Locale.setDefault(getConfiguredLocale(mainOptions.language));
		}

		if (exportTemplate != null) {
			if (uri == null) {
				System.err.println(getResourceString("m_provideSpecError"));
				System.exit(1);
			}
			if (exportFile == null) {
				System.err.println(getResourceString("m_provideExportFilename"));
				System.exit(1);
			}
			try {
				ThemeManager.apply(mainOptions.getTheme());
				if (protoDoc == null) {
					protoDoc = new ReportPrototype();
				}
				Document doc = protoDoc.load(uri);
				// The template name "system" exports every template into the target file's folder,
				// one file per template. The extension is taken from the first dot of the given
				// name, so "out/all.pdf" writes "out/T1.pdf" for a template named T1; a name with
				// no dot uses ".eps".
				if ("system".equals(exportTemplate)) {
					File file = new File(exportFile).getAbsoluteFile();
					String parent = file.getParent();
					Iterator<? extends AbstractTemplate> i = doc.getTemplateList().iterator();
					int pos = file.getName().indexOf('.');
					String extension = pos < 0 ? ".eps" : file.getName().substring(pos);
					while (i.hasNext()) {
						AbstractTemplate template = i.next();
						String name = (String) template.getPropertyValue("name");
						file = new File(parent, name + extension);
						export(template, file.getPath());
					}
				} else {
					AbstractTemplate template = doc.findTemplate(exportTemplate);
					if (template == null) {
						System.err.println(MessageFormat.format(getResourceString("m_templateNotFoundError"), exportTemplate));
						System.exit(1);
					}
					export(template, exportFile);
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
				e.printStackTrace(System.err);
				System.exit(1);
			}
			System.exit(0);
		}
		// Loads the model and saves it to the given file; it needs the model argument but no
		// template name.
		if (exportXTAFile != null) {
			if (uri == null) {
				System.err.println(getResourceString("m_provideSpecError"));
				System.exit(1);
			}
			try {
				if (protoDoc == null) {
					protoDoc = new ReportPrototype();
				}
				Document doc = protoDoc.load(uri);
				doc.save(exportXTAFile);
			} catch (Exception e) {
				System.err.println(e.getMessage());
				e.printStackTrace(System.err);
				System.exit(1);
			}
			System.exit(0);
		}
	}

	private static void replaceSwingIcons() {
		// Keys and image names are paired by index, so both arrays must keep the same order and
		// length.
		String[] uiKeys = {
			"FileView.fileIcon",
			"FileView.directoryIcon",
			"FileChooser.homeFolderIcon",
			"FileChooser.upFolderIcon",
			"FileChooser.newFolderIcon",
			"Tree.leafIcon",
			"Tree.closedIcon",
			"Tree.openIcon",
			"OptionPane.errorIcon",
			"OptionPane.informationIcon",
			"OptionPane.questionIcon",
			"OptionPane.warningIcon"
		};
		String[] imageNames = {
			"document.svg",
			"folder.svg",
			"folder-home.svg",
			"folder-up.svg",
			"folder-new.svg",
			"document.svg",
			"folder.svg",
			"folder-open.svg",
			"dialog-error.svg",
			"dialog-information.svg",
			"dialog-question.svg",
			"dialog-warning.svg"
		};
		assert (uiKeys.length == imageNames.length);
		// Queued before the look-and-feel task, so icon sizes are read from the defaults current
		// at that moment.
		SwingUtilities.invokeLater(() -> {
			UIDefaults defs = UIManager.getLookAndFeelDefaults();
			for (int i = 0; i < uiKeys.length; i++) {
				Object obj = defs.getIcon(uiKeys[i]);
				if (obj != null) {
					// The replacement keeps the original icon size times `fontScale`, so a
					// 16-pixel icon at scale 1.5 is drawn at 24.
					int width = Math.round(((Icon) obj).getIconWidth() * mainOptions.fontScale);
					int height = Math.round(((Icon) obj).getIconHeight() * mainOptions.fontScale);
					ImageIcon imageIcon = SvgMultiResolutionImage.createSizedIcon(imageNames[i], width, height);
					Object replacement = null;
					// A replacement of type `IconUIResource` is used when the original was one, so
					// Swing still treats the icon as supplied by the look and feel.
					if (obj instanceof IconUIResource) {
						replacement = new IconUIResource(imageIcon);
					} else {
						replacement = imageIcon;
					}
					UIManager.put(uiKeys[i], replacement);
				}
			}
		});
	}

	/**
	 * Registers every `.ttf` file, matched in any case, found at any depth under the install
	 * `fonts` folder. If that folder is missing, the `fonts` folder under the working directory is
	 * searched instead.
	 */
	private static void loadFonts(File fontDir) {
		try {
			GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
			List<java.nio.file.Path> filePaths = List.of();
			if (fontDir.exists()) {
				try (Stream<Path> found = Files.find(Paths.get(fontDir.getAbsolutePath()), Integer.MAX_VALUE,
						(filePath, fileAttr) -> fileAttr.isRegularFile()
								&& filePath.getFileName().toString().toUpperCase().endsWith(".TTF"))) {
					filePaths = found.collect(Collectors.toList());
				}
			} else {
				File jarFontsDir = new File(System.getProperty("user.dir"), "fonts");
				try (Stream<Path> found = Files.find(Paths.get(jarFontsDir.getAbsolutePath()), Integer.MAX_VALUE,
						(filePath, fileAttr) -> fileAttr.isRegularFile()
								&& filePath.getFileName().toString().toUpperCase().endsWith(".TTF"))) {
					filePaths = found.collect(Collectors.toList());
				}
			}
			filePaths.forEach(path -> {
				try {
					// A broken font file prints one line and is skipped; the remaining files are
					// still registered.
					Font font = Font.createFont(Font.TRUETYPE_FONT, path.toFile());
					HashMap<java.awt.font.TextAttribute, Object> attributes = new HashMap<java.awt.font.TextAttribute, Object>(font.getAttributes());
					attributes.put(java.awt.font.TextAttribute.LIGATURES, java.awt.font.TextAttribute.LIGATURES_ON);
					font = font.deriveFont(attributes);
					graphicsEnvironment.registerFont(font);
				} catch (FontFormatException | IOException fontFormatException) {
					System.out.println("Error loading font " + path.getFileName());
				}
			});
		} catch (IOException iOException) {
			// not found
		}
	}

	private static void initialize(URI fileUri) {
		frame = new MainWindow();

		// Uses the same 0.001 threshold as the defaults scaling; an 800×600 window at scale 1.25
		// becomes 1000×750.
		if (Math.abs(mainOptions.fontScale - 1.0f) > 0.001) {
			Dimension dim = frame.getSize();
			dim.height = (int) ((float) dim.height * mainOptions.fontScale);
			dim.width = (int) ((float) dim.width * mainOptions.fontScale);
			frame.setSize(dim);
		}

		choiceDialog = new ConfirmDialog(frame, getResourceString("m_choose"));
		warningDialog = new ErrorReporter(frame, getResourceString("m_warning"), 2);
		errorDialog = new ErrorReporter(frame, getResourceString("m_error"), 0);
		fatalErrorDialog = new ErrorReporter(frame, getResourceString("m_internalError"), 0);
		queryResultDialog = new ErrorReporter(frame, getResourceString("m_queryResult"), 1);

		try {
			if (fileUri != null) {
				// A `file` URI is loaded from disk and also becomes the current directory; every
				// other scheme goes through `openUri`.
				if ("file".equals(fileUri.getScheme())) {
					File file = new File(fileUri);
					frame.loadFile(file);
					setCurrentDir(file.getAbsoluteFile().getParentFile());
				} else {
					frame.openUri(fileUri, false);
				}
			} else {
				frame.newModel();
			}
		} catch (Exception e) {
			frame.newModel();
			SwingUtilities.invokeLater(() -> errorDialog.handleThrowable(e));
		}

		frame.setLocationByPlatform(true);
		frame.setVisible(true);

		checkVersion(frame);
	}

	@SuppressWarnings("unchecked")
	private static void checkVersion(MainWindow frame) {
		// The check runs asynchronously; any failure reaches `errorDialog.handleThrowable` through
		// `swingExceptionally`.
		new VersionChecker("5.1.0-beta6").result.copy().thenAccept(info -> {
			Optional<VersionInfo> optInfo = (Optional<VersionInfo>) info;
			if (optInfo.isPresent()) {
				LocalDate releaseDate = optInfo.get().releaseDate;
			}
		}).swingExceptionally(errorDialog::handleThrowable);
	}

	@SuppressWarnings("unused")
	private static void displayNewerNewVersionDialog(MainWindow frame, VersionInfo latest) {
		ResourceBundle messages = ResourceBundle.getBundle("locale.Main");
		String title = latest.version + " " + messages.getString("vd_is_now_available");
		JEditorPane message = createHTMLMessage(frame, latest.message);
		// The 64-pixel icon scales with the font setting, so at scale 1.5 it is 96 pixels.
		int size = Math.round(64 * mainOptions.fontScale);
		ImageIcon icon = SvgMultiResolutionImage.createSizedIcon("talvitec.svg", size, size);
		if (JOptionPane.showConfirmDialog(frame, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, icon) == JOptionPane.OK_OPTION) {
			mainOptions.latestKnownVersion = latest.version;
			mainOptions.latestReleaseNotifiedDate = latest.releaseDate;
		}
	}

	public static JEditorPane createHTMLMessage(MainWindow frame, String messageText) {
		AntialiasedEditorPane message = new AntialiasedEditorPane();
		// Makes the HTML renderer use the component font set on the next lines instead of its own
		// default, so the text looks like a label.
		message.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		Font labelFont = UIManager.getFont("Label.font");
		message.setFont(labelFont);
		message.setContentType("text/html");
		message.setText(messageText);
		message.setEditable(false);
		// The pane copies the frame background so it blends into an option dialog.
		message.setBackground(frame.getBackground());
		((HTMLDocument) message.getDocument()).getStyleSheet().addRule("body{font-family:verdana,helvetica,arial,sans-serif;}");
		message.addHyperlinkListener(new HyperlinkCursorListener(message));
		return message;
	}

	private static BinaryResolution createBinaryResolution() {
		try {
			String classFile = Main.class.getName().replace(".", "/") + ".class";
			URL url = ClassLoader.getSystemResource(classFile);
			// For classes on disk, "file:/build/classes/com/talvitec/gui/Main.class" yields
			// "file:/build/classes". From a jar the prefix keeps the "jar:" scheme, which
			// File(URI) rejects, so the class path search in the catch block decides. A missing
			// resource lands there too.
			String resource = url.toURI().toString();
			// The jar-specific suffix is tried first; otherwise the cut falls at the slash before
			// the class path inside a classes folder.
			int pos = resource.lastIndexOf("talvitec.jar!/" + classFile);
			if (pos < 0) {
				pos = resource.lastIndexOf("/" + classFile);
			}
			// If neither suffix occurs, `pos` stays -1 and `substring` throws, which also sends
			// control to the class path search.
			String talvitecPath = resource.substring(0, pos);
			return new BinaryResolution(new File(new URI(talvitecPath)));
		} catch (Exception exception) {
			// The first choice is the folder holding talvitec.jar. Next is the parent of the first
			// "lib" folder holding any jar, so "/opt/app/lib/x.jar" gives "/opt/app". The last
			// resort is the working directory.
			String classPath = System.getProperty("java.class.path");
			for (String entry : classPath.split(File.pathSeparator)) {
				if (entry.endsWith("talvitec.jar")) {
					File file = new File(entry).getParentFile();
					// A bare relative entry "talvitec.jar" has no parent folder, so the working
					// directory "." is used.
					return new BinaryResolution(file == null ? new File(".") : file);
				}
			}
			for (String entry : classPath.split(File.pathSeparator)) {
				if (entry.endsWith(".jar")) {
					File dir = new File(entry).getAbsoluteFile().getParentFile();
					if ("lib".equals(dir.getName())) {
						File file = dir.getParentFile();
						return new BinaryResolution(file == null ? new File(".") : file);
					}
				}
			}
			return new BinaryResolution(new File("."));
		}
	}

	public static File getInstallDirectory() {
		return binaryResolution.getInstallDirectory();
	}

	private static URI makeURI(String arg) throws URISyntaxException {
		URI uri = new URI(arg);
		// An argument with a scheme is returned unchanged. Otherwise a class path resource of that
		// name wins, and only then is it read as a file path resolved against the working
		// directory.
		if (uri.getScheme() != null) {
			return uri;
		}
		URL urlRef = Thread.currentThread().getContextClassLoader().getResource(arg);
		if (urlRef != null) {
			return urlRef.toURI();
		}
		return Path.of(arg).toUri();
	}

	private static URI processCommandLine(String[] argv) {
		// Consumes leading options; empty or null arguments are skipped, and the first argument
		// not starting with '-' ends option parsing.
		int index = 0;
		while (index < argv.length) {
			if (argv[index] == null || argv[index].isEmpty()) {
				index++;
				continue;
			}
			if (argv[index].charAt(0) != '-') {
				break;
			}
			// `handleOption` returns how many extra arguments it used:
			// ["--export","system","out.pdf","model.xml"] moves the index from 0 to 3, leaving
			// "model.xml" as the model.
			index += handleOption(argv, index);
			index++;
		}
		// More than one trailing argument prints an error and the usage text, but startup
		// continues with the first one.
		if (index + 1 < argv.length) {
			System.err.println(MessageFormat.format(getResourceString("m_invalidArgument"), argv[index + 1]));
			usage();
		}
		if (index < argv.length) {
			try {
				return makeURI(argv[index]);
			} catch (URISyntaxException e) {
				// Reached for text `new URI` rejects, such as a file name containing a space,
				// which `File.toURI` escapes.
				try {
					return new File(argv[index]).toURI();
				} catch (Exception e1) {
					System.err.println(e1.getMessage());
					System.exit(1);
				}
			}
		}
		return null;
	}

	private static void usage() {
		System.out.println(getResourceString("m_usage"));
	}

	private static void invalidOption(String option) {
		System.err.println(option);
		usage();
		System.exit(1);
	}

	private static int handleOption(String[] argv, int index) {
		// Each branch returns the number of arguments it consumed after the option itself.
		if ("--antialias".equals(argv[index])) {
			antialias = true;
			return 0;
		}
		if ("--no-antialias".equals(argv[index])) {
			antialias = false;
			return 0;
		}
		if ("--export".equals(argv[index])) {
			index++;
			// `--export` needs both a template name and a target file. With either missing it
			// prints the illegal-value message and falls through to return 1.
			if (argv.length >= index + 1 && argv[index] != null && argv[index].length() > 0) {
				Main.exportTemplate = argv[index];
				index++;
				if (index < argv.length && argv[index] != null && argv[index].length() > 0) {
					Main.exportFile = argv[index];
					return 2;
				}
			}
			System.out.println(getResourceString("m_handleOption_illegalValueExport"));
		} else if ("--export-xta".equals(argv[index])) {
			// The pre-increment points `index` at the value; when the value is missing, this
			// option is skipped without a message.
			if (argv.length >= ++index + 1 && argv[index] != null && argv[index].length() > 0) {
				Main.exportXTAFile = argv[index];
				return 1;
			}
		} else if ("--enginePath".equals(argv[index])) {
			index++;
			if (argv.length <= index) {
				throw new RuntimeException("No server path provided");
			}
			BundledConnection.setBundledEngine(new File(argv[index]));
		} else if ("--theme".equals(argv[index])) {
			index++;
			if (argv.length <= index) {
				System.err.println("Missing a theme name argument. Supported themes:");
				// Valid names are the keys of `themes`, which the last static block fills when the
				// class loads.
				for (LookAndFeelOption option : themes) {
					System.err.println("\t" + option.key);
				}
				throw new RuntimeException("No theme name provided");
			}
			boolean found = false;
			for (LookAndFeelOption option : themes) {
				if (option.key.equals(argv[index])) {
					found = true;
				}
			}
			if (found == false) {
				System.err.println("Unknown theme \"" + argv[index] + "\". Supported themes names:");
				for (LookAndFeelOption option : themes) {
					System.err.println("\t" + option.key);
				}
				throw new RuntimeException("Unsupported theme name: " + argv[index]);
			}
			// Overrides the saved theme in memory only; it is written to disk only if
			// `saveOptions` runs later.
			mainOptions.themeName = argv[index];
		} else if ("--help".equals(argv[index])) {
			usage();
			System.exit(0);
		} else {
			// Unknown options print a message and the usage text and exit with 1, so the return
			// below is never reached from here.
			invalidOption(MessageFormat.format(getResourceString("m_handleOption_unknownOption"), argv[index]));
		}
		return 1;
	}

	public static String getResourceString(String key) {
		// `ResourceBundle.getString` throws `MissingResourceException` when the key is absent from
		// the loaded bundle.
		return LOCALE.getString(key);
	}

	public static void showMessageDialog(JFrame parent, String key, int message) {
		// Must be called on the event thread; the key is a prefix whose ".Message" and ".Title"
		// entries supply the dialog texts.
		assert (SwingUtilities.isEventDispatchThread());
		JOptionPane.showMessageDialog(parent, getResourceString(key + ".Message"), getResourceString(key + ".Title"), message);
	}

	public static String getShortVersion() {
		return "TALVITEC 5.1.0-beta6";
	}

	public static String getVersion() {
		return "(Academic) TALVITEC 5.1.0-beta6 (rev. B2736CEEF00F5237), 2026-10-27";
	}

	public static String getLongVersion() {
		return "TALVITEC 5.1.0-beta6 (rev. B2736CEEF00F5237), 2026-10-27";
	}

	public static boolean isPreviewBuild() {
		return false;
	}

	protected static void export(AbstractTemplate template, String name) {
		try {
			OutputStream output = new CachedOutputStream(new File(name));
			EmptyTranslator translator = new EmptyTranslator();

			UserProperties properties = EncapsulatedWriter.createProperties();
			EncapsulatedWriter.configure(properties, (String) template.getPropertyValue("name"));
			// Marks the export as encapsulated in the writer properties that the view exporters
			// receive.
			properties.setProperty(ENCAPSULATED, true);

			ExportFormatChecker exportFormatChecker = new ExportFormatChecker();
			boolean isSupported = false;
			int dot, dot2;
			String fileName = new File(name).getName();
			// The format is found from the last extension, then the last two together, then the
			// second-to-last alone. For "plan.eps.gz" this checks "gz", then "eps.gz", then "eps".
			if ((dot = fileName.lastIndexOf('.')) < 0) {
				// no extension
			} else if (exportFormatChecker.isSupported(fileName.substring(dot + 1).toLowerCase())) {
				isSupported = true;
			} else if ((dot2 = fileName.lastIndexOf('.', dot - 1)) < 0) {
				// no supported extension
			} else if (exportFormatChecker.isSupported(fileName.substring(dot2 + 1, fileName.length()).toLowerCase())) {
				isSupported = true;
			} else if (exportFormatChecker.isSupported(fileName.substring(dot2 + 1, dot).toLowerCase())) {
				isSupported = true;
			}
			if (!isSupported) {
				System.err.println(MessageFormat.format(getResourceString("m_handleOption_formatNotSupported"), name));
				// An unsupported or missing extension ends the process with 1, so this method is
				// meant for command-line export runs.
				System.exit(1);
			}

			// Templates of type `LscTemplate` use their own exporter; all other templates are cast
			// to `Template` and drawn with the editor view options at scale 1.0.
			if (template instanceof LscTemplate) {
				LscView.exportToStream((LscTemplate) template, output, exportFormatChecker, properties, 1.0);
			} else {
				TemplateView.exportTemplate((Template) template, output, exportFormatChecker, properties, editorOptions, translator, 1.0);
			}

			output.close();
		} catch (Throwable th) {
			// `sneakyThrow` never returns; the `throw` keyword only satisfies the compiler, and
			// the original throwable reaches the caller unwrapped.
			throw sneakyThrow(th);
		}
	}

	/** Rethrows any throwable, checked or not, without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static File getCurrentDir() {
		return mainOptions.currentDir;
	}

	public static void setCurrentDir(File currentDir) {
		// Also moves the engine connection's working path, so later engine calls resolve relative
		// files against the same folder.
		mainOptions.currentDir = currentDir;
		Connection.setWorkingPath(currentDir);
	}

	public static File getExportDir() {
		return mainOptions.exportDir;
	}

	public static void setExportDir(File exportDir) {
		mainOptions.exportDir = exportDir;
	}

	public static File getImportDir() {
		return mainOptions.importDir;
	}

	public static void setImportDir(File importDir) {
		mainOptions.importDir = importDir;
	}

	/**
	 * Persists all seven option groups in turn; they were created together in
	 * `loadDefaultAndSavedOption`.
	 */
	public static void saveOptions() {
		mainOptions.save();
		editorOptions.save();
		displayOptions.save();
		oslcRequirementOptions.save();
		oslcModelOptions.save();
		oslcSuiteOptions.save();
		oslcUploadOptions.save();
	}

	public static String getSystemDescription() {
		String lineSeparator = System.getProperty("line.separator");
		StringBuilder buffer = new StringBuilder();
		buffer.append("Java version: ").append(System.getProperty("java.version")).append(lineSeparator);
		buffer.append("Java vendor: ").append(System.getProperty("java.vendor")).append(lineSeparator);
		buffer.append("JVM version: ").append(System.getProperty("java.vm.version")).append("\nJVM vendor: ").append(System.getProperty("java.vm.vendor")).append("\nJVM name: ").append(System.getProperty("java.vm.name"))
				.append(lineSeparator);
		buffer.append("JRE version: ").append(System.getProperty("java.specification.version")).append(lineSeparator);
		buffer.append("JRE vendor: ").append(System.getProperty("java.specification.vendor")).append(lineSeparator);
		buffer.append("JRE name: ").append(System.getProperty("java.specification.name")).append("\nOS name: ").append(System.getProperty("os.name")).append(lineSeparator);
		buffer.append("OS arch: ").append(System.getProperty("os.arch")).append(lineSeparator);
		buffer.append("OS version: ").append(System.getProperty("os.version"));
		return buffer.toString();
	}

	public static void showNonLicenseException(Throwable th) {
		// Only one level of `CompletionException` is unwrapped. A wrapped
		// `LicenseMissingException` therefore shows nothing, and every other throwable goes to
		// `errorDialog`.
		if (th instanceof CompletionException) {
			th = th.getCause();
		}
		if (!(th instanceof LicenseMissingException)) {
			errorDialog.handleThrowable(th);
		}
	}

	/**
	 * Sized for four built-in entries plus every installed look and feel. Installed entries use
	 * their display name as key, so `--theme` accepts names such as "Metal", and the list may
	 * repeat the native or Java look and feel.
	 */
	public static final LookAndFeelOption[] themes = new LookAndFeelOption[4 + UIManager.getInstalledLookAndFeels().length];
	static {
		int i = 0;
		themes[i++] = new LookAndFeelOption("NATIVE", LOCALE.getString("m_theme_NATIVE"), UIManager.getSystemLookAndFeelClassName(), false, false);
		themes[i++] = new LookAndFeelOption("JAVA", LOCALE.getString("m_theme_JAVA"), UIManager.getCrossPlatformLookAndFeelClassName(), false, false);
		themes[i++] = new LookAndFeelOption("FLATLAF", LOCALE.getString("m_theme_FLATLAF"), FlatLightLaf.class.getName(), false, true);
		themes[i++] = new LookAndFeelOption("FLATLAF_DARK", LOCALE.getString("m_theme_FLATLAF_DARK"), FlatDarkLaf.class.getName(), true, true);
		UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
		for (int j = 0; j < installed.length; j++) {
			themes[i++] = new LookAndFeelOption(installed[j].getName(), installed[j].getName(), installed[j].getClassName(), false, false);
		}
	}
}
