package com.talvitec.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.Document;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ReportPrototype;

/** --export: the suffix picks the format and the template is drawn at its own size. */
class ExportTest {
	@TempDir
	Path dir;

	private String export(String template, String file) throws Exception {
		Main.mainOptions = new MainOptions();
		Main.editorOptions = new ViewOptions("editor");
		Document doc = new ReportPrototype().load(getClass().getResource("/com/talvitec/model/examples/train-gate.xml").toURI());
		Main.export(doc.findTemplate(template), dir.resolve(file).toString());
		return Files.readString(dir.resolve(file), StandardCharsets.ISO_8859_1);
	}

	/** Without the page fitted to the picture, it would lie on a page with margins. */
	@Test
	void epsBoundingBoxIsThePicture() throws Exception {
		assertTrue(export("Gate", "Gate.eps").contains("%%BoundingBox: 0 0 "));
	}
}
