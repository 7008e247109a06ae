/*
 * Keeps a list model of template names in step with the document held in the registry's
 * EditorDocument repository: the constructor subscribes a listener and does a first refresh, and
 * each refresh rebuilds the list from the document's templates. The plug-in is its own single
 * workspace, showing the list in a scroll pane with no icon and no zoom.
 */
package com.talvitec.plugin.example;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;
import com.talvitec.plugin.Plugin;
import com.talvitec.plugin.PluginWorkspace;
import com.talvitec.plugin.Registry;
import com.talvitec.plugin.Repository;

import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Example of the plug-in API: one workspace tab listing the template names of the edited document
 * (repository "EditorDocument"), refreshed on every change of the document. Its jar names this class
 * in the manifest attribute Talvitec-Plugin.
 */
public class TemplateNamesPlugin implements Plugin, PluginWorkspace {
	final DefaultListModel<String> names = new DefaultListModel<>();
	private final JScrollPane view = new JScrollPane(new JList<>(names));
	private final Repository<Document> documents;

	@SuppressWarnings("unchecked")
	public TemplateNamesPlugin(Registry registry) {
		documents = registry.getRepository("EditorDocument");
		documents.addListener(e -> refresh());
		refresh();
	}

	private void refresh() {
		// Clearing first drops templates removed since the last refresh.
		names.clear();
		Document document = documents.get();
		// With no document the list stays empty; String.valueOf writes a missing name as the text
		// "null".
		if (document != null)
			for (AbstractTemplate t : document.getTemplateList())
				names.addElement(String.valueOf(t.getPropertyValue("name")));
	}

	@Override
	public PluginWorkspace[] getWorkspaces() {
		return new PluginWorkspace[] { this };
	}

	@Override
	public Component getComponent() {
		return view;
	}

	@Override
	public String getTitle() {
		return "Templates";
	}

	@Override
	public String getTitleToolTip() {
		return "Template names of the current document";
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public int getDevelopmentIndex() {
		// Tabs are ordered by ascending index, so this value places the tab among the others.
		return 500;
	}

	@Override
	public boolean getCanZoom() {
		return false;
	}

	@Override
	public boolean getCanZoomToFit() {
		return false;
	}

	@Override
	public void setZoom(double percentage) {
	}

	@Override
	public void zoomToFit() {
	}

	@Override
	public void zoomIn() {
	}

	@Override
	public void zoomOut() {
	}

	@Override
	public void setActive(boolean active) {
	}
}
