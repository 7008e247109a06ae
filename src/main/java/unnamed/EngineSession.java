/*
 * Caches the current engine's options and the system compiled from a document. getEngine compares
 * the editor's engine by identity and clears every cached field when it changes, which is why the
 * other methods call it first. Options are fetched once per engine. The system is recompiled when
 * none is cached, when a different Document instance arrives, or when the version string differs.
 */
package unnamed;

import com.talvitec.engine.EngineInterface;
import com.talvitec.engine.EngineOptions;
import com.talvitec.model.core2.Document;
import com.talvitec.model.system.TalvitecSystem;

import java.util.ArrayList;

/**
 * Lazily provides the engine, the engine options and the compiled {@link TalvitecSystem}
 * of a document. The cache is cleared when the engine changes, and the system is
 * recompiled when the document identity or its version changes.
 */
public final class EngineSession {

    private final EditorContext editor;

    private EngineInterface engine;
    String documentVersion;
    Document document;
    TalvitecSystem system;
    private EngineOptions engineOptions;

    public EngineSession(EditorContext editor) {
        this.editor = editor;
    }

    final EngineInterface getEngine() {
        EngineInterface current = editor.getEngine();
        if (current != engine) {
            engine = current;
            documentVersion = null;
            document = null;
            system = null;
            engineOptions = null;
        }
        return engine;
    }

    final EngineOptions getEngineOptions() {
        try {
            EngineInterface engine = getEngine();
            if (engineOptions == null) {
                // join blocks until the options arrive; any failure is rethrown as ToolException.
                engineOptions = engine.getOptions().join();
            }
            return engineOptions;
        } catch (Exception e) {
            throw new ToolException("Failed to read the engine options: " +
                    (e.getMessage() != null ? e.getMessage() : e));
        }
    }

    final TalvitecSystem getSystem(Document document) {
        EngineInterface engine = getEngine();
        String version = document.getVersion();
        if (system == null || document != this.document || !version.equals(documentVersion)) {
            system = engine.getSystem(document, new ArrayList<>()).join();
            // A null result clears document and version, so the next call compiles again.
            this.document = system != null ? document : null;
            documentVersion = system != null ? version : null;
        }
        return system;
    }
}
