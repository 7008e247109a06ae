package com.talvitec.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.engine.BinaryResolution;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.DocumentPrototype;
import com.talvitec.model.core2.Template;

import java.io.File;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Runs the language server launcher named by the system property talvitec.langserver. */
@TestMethodOrder(OrderAnnotation.class)
class LanguageServerTest {
	@BeforeAll
	static void launcher() {
		useLauncher(new File(System.getProperty("talvitec.langserver", "target/bin/langserver")).getAbsoluteFile());
	}

	private static void useLauncher(File launcher) {
		LanguageServer.setBinaryResolutionStrategy(new BinaryResolution(launcher.getParentFile()) {
			@Override
			public File getLanguageServerBinary() {
				return launcher;
			}
		});
	}

	@Test
	@Order(1)
	void disabledOrUnstartableGivesNoServer() {
		LanguageServer.disable();
		assertTrue(LanguageServer.initializedInstance().isEmpty());
		assertEquals(0, ProcessHandle.current().children().count());
		LanguageServer.disabled = false;
		useLauncher(new File("no-such-langserver"));
		assertTrue(LanguageServer.initializedInstance().isEmpty());
		assertTrue(LanguageServer.disabled);
		LanguageServer.disabled = false;
		launcher();
	}

	private static Set<String> complete(LanguageServer server, String xpath, String word) throws Exception {
		return server.getSuggestions(xpath, word).get(30, TimeUnit.SECONDS).stream().map(s -> s.content + ":" + s.type)
				.collect(Collectors.toSet());
	}

	@Test
	@Order(2)
	void completesTheNamesOfTheScope() throws Exception {
		Document doc = new Document(new DocumentPrototype());
		doc.setProperty("declaration", "int count;\nchan cast;");
		doc.setProperty("system", "P1 = P(1);\nsystem P1, Q;");
		String[][] templates = { { "P", "int cid", "int cnt;\nclock cl;" }, { "Q", "", "int cq;" } };
		for (String[] s : templates) {
			Template t = doc.createTemplate();
			t.setProperty("name", s[0]);
			t.setProperty("parameter", s[1]);
			t.setProperty("declaration", s[2]);
			doc.insert(t, doc.getLast());
		}
		LanguageServer server = LanguageServer.initializedInstance().orElseThrow();
		try {
			server.upload(doc).get(30, TimeUnit.SECONDS);
			assertEquals(Set.of("count:VARIABLE", "cast:CHANNEL", "cid:VARIABLE", "cnt:VARIABLE", "cl:VARIABLE"),
					complete(server, "/nta/template[1]/declaration", "c"));
			assertEquals(Set.of("count:VARIABLE", "cast:CHANNEL"), complete(server, "/nta/queries!", "c"));
			assertEquals(Set.of("P1.cnt:VARIABLE", "P1.cl:VARIABLE"), complete(server, "/nta/queries!", "P1.c"));
		} finally {
			server.kill();
		}
	}
}
