/*
 * Displays a tree model built from a document repository and an observable element value, and
 * keeps its single selection in step with that value in both directions. Templates can be renamed
 * in place through the paired editor and renderer, and a mouse handler offers a template context
 * menu. Mouse-wheel zoom rescales rows and fonts from an unscaled base font, and later font or
 * look-and-feel changes reapply the same scale.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class SystemInspectorTree extends JTree implements PropertyChangeListener {
  static final ResourceBundle bundle = ResourceBundle.getBundle("locale.SystemInspector");
  /**
   * Icons are 16 pixels times the global font scale; for example, a scale of 1.5 gives 24.
   */
  static final int iconSize = Math.round(16.0F * Main.mainOptions.fontScale);
  private final ObservableValue<Element> treeModel;
  MainWindow systemEditor;
  private Font baseFont;
  double fontScale = 1.0D;
  private TreeMouseHandler mouseHandler = new TreeMouseHandler(this);

  static {
    // the icons are created once here and not kept
    SvgMultiResolutionImage.createSizedIcon("timedauto.svg", iconSize, iconSize);
    new ImageIcon(ThemeManager.getIconUrl("lsctemplateicon.svg"));
  }

  public SystemInspectorTree(MainWindow systemEditor, ObservableRepository<Document> repository, ObservableValue<Element> treeModel) {
    super(new TraceTreeModel(repository, treeModel));
    this.systemEditor = systemEditor;
    TemplateTreeCellRenderer renderer = new TemplateTreeCellRenderer(this);
    setCellRenderer(renderer);
    setCellEditor(new TemplateTreeCellEditor(this, renderer));
    setRowHeight(renderer.getHeight());
    setEditable(true);
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    setRootVisible(true);
    setInvokesStopCellEditing(true);
    expandRow(0);
    putClientProperty("JTree.lineStyle", "Angled");
    // A selection change writes the selected element into the observable, or null when the
    // selection is cleared; the listener registered next carries outside changes back through
    // selectElement.
    addTreeSelectionListener(e -> treeModel.setValue((Element) getLastSelectedPathComponent()));
    treeModel.addChangeListener(this);
    this.treeModel = treeModel;
    new TemplateTransferHandler(this);
    addMouseListener(mouseHandler);
    addMouseWheelListener(
        new ZoomWheelListener(
            e -> {
              // The new scale is applied to the unscaled baseFont, so repeated zooms do not
              // compound.
              fontScale = e;
              UiScaling.scaleTree(this, fontScale);
              super.setFont(UiScaling.scaleFont(baseFont, fontScale));
              repaint();
            }));
  }

  @Override
  public final void propertyChange(PropertyChangeEvent e) {
    selectElement(treeModel.value);
  }

  private Object getSelectedElement() {
    if (getSelectionPath() == null) {
      return null;
    }
    return getSelectionPath().getLastPathComponent();
  }

  public final void selectElement(Element e) {
    // Nothing happens when the element is already selected, which also ends the round trip from a
    // tree selection back through the observable.
    if (getSelectedElement() != e) {
      if (e != null) {
        int i = 0;
        // Counts the depth first, then fills the array from the end so the path runs root first: a
        // leaf two levels below the root gives [root, parent, leaf].
        for (Element element = e; element != null; element = element.getParent()) {
          i++;
        }
        Object[] array = new Object[i];
        i--;
        for (; i >= 0; i--) {
          array[i] = e;
          e = e.getParent();
        }
        setSelectionPath(new TreePath(array));
      } else {
        clearSelection();
      }
    }
  }

  @Override
  public final void setFont(Font f) {
    baseFont = f;
    // When the superclass constructor installs its look and feel, field initialisers have not run
    // yet and fontScale is still 0, so the font is used as given.
    super.setFont(fontScale <= 0.0D ? f : UiScaling.scaleFont(f, fontScale));
  }

  @Override
  public final void updateUI() {
    super.updateUI();
    // The same construction-time case applies here: with fontScale still 0, no scaling is
    // attempted.
    if (fontScale > 0.0D) {
      UiScaling.scaleTree(this, fontScale);
    }
  }

  @Override
  public final boolean isPathEditable(TreePath p) {
    // Only templates can be edited, which matches the cell editor building a component only for
    // them.
    return p.getLastPathComponent() instanceof AbstractTemplate;
  }
}
