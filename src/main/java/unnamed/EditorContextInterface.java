/*
 * Declares what an editor component can ask of its context: documents (the main one, the template
 * one, one by name) and their serialization to text, the file name, the engine, the panels and
 * views, and the current view and selection.
 */
package unnamed;

import com.talvitec.engine.EngineInterface;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Property;

import java.util.List;

/**
 * Editor services for documents, serialization, the engine, views, and the current view and
 * selection.
 */
public interface EditorContextInterface {

    Document getDocument();
    /**
     * setTemplate is the only member that hands a value in; all the others return one.
     */
    void setTemplate(AbstractTemplate at);

    Document getTemplateDocument();

    Document getDocument(String elm);
    String serialize(Document docToTrans);

    String getFileName();

    EngineInterface getEngine();

    ZoomablePanel getCommandManager();
    ProcessTemplateEditor getDiagramView();
    QueryPanel getSimulator();
    TestCasePanel getMainWindow();

    Element getCurrentView();

    /**
     * The selection comes back as a list of elements, and getProperty returns the SelectionInfo
     * for one property.
     */
    List<Element> getSelection();
    SelectionInfo getProperty(Property p);
}
