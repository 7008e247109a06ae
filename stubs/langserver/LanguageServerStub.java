// Stand-in for the external language server (bin/langserver) that serves autocompletion: JSON lines
// on stdin/stdout as the engine protocol TLP-1. It keeps the last uploaded document and completes the
// names declared in it (globals, a template's parameters and locals, templates and processes).
package langserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class LanguageServerStub {
	private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Pattern TYPEDEF = Pattern.compile("\\btypedef\\b[^;]*?(\\w+)\\s*(\\[[^;\\]]*\\]\\s*)*;"),
		FUNCTION = Pattern.compile("\\b(\\w+)\\s+(\\w+)\\s*\\([^()]*\\)\\s*\u0001"),
		VARIABLE = Pattern.compile("(?:(?<=[;\u0001])|^)\\s*((?:(?:const|urgent|broadcast|meta)\\s+)*)(\\w+)\\s*(\\[[^\\]]*\\])?\\s+([^;(]+);"),
		INSTANCE = Pattern.compile("(\\w+)\\s*=\\s*(\\w+)\\s*\\("),
		NAME = Pattern.compile("^\\s*(\\w+)"), WORD = Pattern.compile("(\\w+\\.)?(\\w*)$");

	private static Element nta;

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8);
		System.setOut(System.err);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			JsonObject r;
			try {
				r = JsonParser.parseString(line).getAsJsonObject();
			} catch (RuntimeException e) {
				System.err.println("langserver: ignored line: " + line);
				continue;
			}
			String cmd = r.has("cmd") ? r.get("cmd").getAsString() : "";
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("id", r.has("id") ? r.get("id").getAsInt() : -1);
			try {
				Object result = switch (cmd) {
					case "hello" -> Map.of("version", "stand-in language server 1.0");
					case "upload" -> upload(r.get("xml").getAsString());
					case "setCurrentNode", "bye" -> Map.of();
					case "complete" -> complete(r.get("xpath").getAsString(), r.get("text").getAsString(),
						r.has("offset") ? r.get("offset").getAsInt() : -1);
					default -> throw new IllegalArgumentException("unknown command '" + cmd + "'");
				};
				reply.put("ok", true);
				reply.put("result", result);
			} catch (RuntimeException e) {
				reply.put("ok", false);
				reply.put("error", Map.of("kind", "protocol", "message", String.valueOf(e.getMessage())));
			}
			out.println(gson.toJson(reply));
			if (cmd.equals("bye"))
				break;
		}
	}

	private static Object upload(String xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			nta = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			return Map.of();
		} catch (Exception e) {
			return Map.of("problems", List.of(Map.of("type", "error", "path", "/nta", "message", String.valueOf(e.getMessage()))));
		}
	}

	/** The declared names of the xpath's scope that start with the word before the offset. */
	private static List<Object> complete(String xpath, String text, int offset) {
		Map<String, String> names = new LinkedHashMap<>();
		if (nta == null)
			return List.of();
		Matcher w = WORD.matcher(offset >= 0 && offset <= text.length() ? text.substring(0, offset) : text);
		w.find();
		String qualifier = w.group(1), prefix = w.group(2);
		List<Element> ts = kids(nta, "template");
		Matcher t = Pattern.compile("^/nta/template\\[(\\d+)\\]").matcher(xpath);
		Map<String, Element> procs = new LinkedHashMap<>();
		for (Element te : ts)
			procs.put(text(te, "name").trim(), te);
		String sys = text(nta, "system");
		for (Matcher i = INSTANCE.matcher(strip(sys)); i.find();)
			if (procs.containsKey(i.group(2)))
				procs.put(i.group(1), procs.get(i.group(2)));
		if (qualifier != null) {
			Element te = xpath.startsWith("/nta/queries") ? procs.get(qualifier.substring(0, qualifier.length() - 1)) : null;
			if (te != null)
				declared(text(te, "declaration"), qualifier, names);
		} else {
			declared(text(nta, "declaration"), "", names);
			declared(sys, "", names);
			if (t.find() && Integer.parseInt(t.group(1)) <= ts.size()) {
				Element te = ts.get(Integer.parseInt(t.group(1)) - 1);
				for (String p : text(te, "parameter").split(","))
					if (p.matches("(?s).*\\w.*"))
						names.put(p.replaceAll("(?s).*?(\\w+)\\s*$", "$1"), p.contains("chan") ? "CHANNEL" : "VARIABLE");
				declared(text(te, "declaration"), "", names);
			}
			Matcher l = Pattern.compile("\\bsystem\\s+([^;]+);").matcher(strip(sys));
			boolean query = xpath.startsWith("/nta/queries") && l.find();
			for (String p : query ? List.of(l.group(1).split("[,<]")) : procs.keySet())
				names.put(p.trim(), "PROCESS");
		}
		List<Object> r = new ArrayList<>();
		names.forEach((n, type) -> {
			if (n.substring(n.lastIndexOf('.') + 1).toLowerCase().startsWith(prefix.toLowerCase()))
				r.add(Map.of("content", n, "type", type));
		});
		return r;
	}

	/** Types, functions, variables and channels of a declaration text, named with the given prefix. */
	private static void declared(String text, String qualifier, Map<String, String> names) {
		String s = strip(text);
		for (String b = ""; !b.equals(s);)
			s = (b = s).replaceAll("\\{[^{}]*\\}", "\u0001");
		for (Matcher m = TYPEDEF.matcher(s); m.find();)
			names.put(qualifier + m.group(1), "TYPE");
		for (Matcher m = FUNCTION.matcher(s); m.find();)
			names.put(qualifier + m.group(2), "FUNCTION");
		s = s.replaceAll("\\btypedef\\b[^;]*;", ";");
		for (Matcher m = VARIABLE.matcher(s); m.find();) {
			if (m.group(2).equals("system") || m.group(2).equals("return"))
				continue;
			for (String d : m.group(4).replaceAll("\\([^()]*\\)|\\[[^\\]]*\\]|\u0001", "").split(",")) {
				Matcher n = NAME.matcher(d);
				if (n.find())
					names.putIfAbsent(qualifier + n.group(1), m.group(2).equals("chan") ? "CHANNEL" : "VARIABLE");
			}
		}
	}

	/** The text without comments. */
	private static String strip(String s) {
		return s.replaceAll("(?s)/\\*.*?\\*/|//[^\\n]*", " ");
	}

	private static List<Element> kids(Element e, String tag) {
		List<Element> r = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element k && k.getTagName().equals(tag))
				r.add(k);
		return r;
	}

	private static String text(Element e, String tag) {
		List<Element> k = kids(e, tag);
		return k.isEmpty() ? "" : k.get(0).getTextContent();
	}
}
