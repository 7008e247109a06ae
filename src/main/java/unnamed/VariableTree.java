/*
 * Shows a simulated system's variables and clocks as a tree and updates their values from symbolic
 * or concrete states. setSystem and loadSystem first clear the tree, then split each name such as
 * "P.x[2]" into parts. They build nodes under a process node or the Globals section and record
 * each leaf in variablesById under its position in the variable-then-clock order. showState and
 * showConcreteState then write value text by that same index. Expanded paths are saved as name
 * arrays before each clear and re-expanded by name after rebuilding. addConstraints fills the
 * Constraints section, and collectPaths and pathName turn nodes back into dotted names for
 * plotting.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.concrete.ConcreteState;
import com.talvitec.model.system.symbolic.SymbolicState;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class VariableTree extends JTree {
    /**
     * Taken once from the class's assertion status, so the checks in addVariables run only when
     * assertions are enabled for this class.
     */
    private static boolean assertionsOff = !VariableTree.class.desiredAssertionStatus();
    /**
     * Recreated by updateFont at the current scale; the renderer reads it for Process nodes.
     */
    Icon processIcon;
    /**
     * Unscaled font, kept so each rescale starts from it instead of scaling an already scaled
     * font.
     */
    private Font baseFont;
    /**
     * Zero or less means scaleFont returns fonts unchanged; the wheel zoom replaces it.
     */
    private double fontScale = 1.0;
    private final NamedTreeNode<VariableNode> root = new NamedTreeNode<>("Root", NodeKind.Section);
    private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
    private final NamedTreeNode<VariableNode> globals = new NamedTreeNode<>("Globals", NodeKind.Section);
    private final NamedTreeNode<NamedTreeNode> constraints = new NamedTreeNode<>("Constraints", NodeKind.Section);
    private final HashSet<String> processNames = new HashSet<>();
    /**
     * Node names along each expanded path, root first. Null until a clear finds an expanded path,
     * and kept across clears that find none.
     */
    private ArrayList<String[]> expandedPaths = null;
    private final TreePath constraintsPath = new TreePath(new TreeNode[]{root, constraints});
    /**
     * Splits at dots and at the zero-width points just before '[' and just after ']', so
     * "P.x[2].y" gives P, x, [2], y.
     */
    private final String pathPattern = "(\\.)|((?=\\[)|(?<=\\]))";
    /**
     * Remembers whether Constraints was open before its children were removed, so it can be
     * expanded again.
     */
    private boolean constraintsExpanded = true;
    /**
     * Plot backend read by the tree's mouse listener; only setSystem assigns it.
     */
    PlotManager system;
    /**
     * Maps a variable's position in the state value arrays to its leaf node.
     */
    private HashMap<Integer, VariableNode> variablesById = new HashMap<>();
    private VariableTreeMouseListener mouseListener = new VariableTreeMouseListener(this);


    @SuppressWarnings("unchecked")
    static NamedTreeNode<NamedTreeNode> toNode(final Object obj) {
        if (obj != null && !(obj instanceof NamedTreeNode)) {
            System.out.println("VariableTree: expected a NamedTreeNode but got " + obj.getClass());
        }
        return (NamedTreeNode<NamedTreeNode>) obj;
    }

    /**
     * Traverse all children under h, and collect the paths to the leaves
     *
     * @param prefix base string
     * @param h      node whose leaves are collected
     * @return A set of paths
     */
    final Set<String> collectPaths(final String prefix, final NamedTreeNode<NamedTreeNode> h) {
        final Set<String> paths = new HashSet<String>();
        if (h.isLeaf()) {
            // Index names such as "[3]" join without a dot: prefix "x" and leaf "[3]" give "x[3]".
            if (h.name.charAt(0) == '[') {
                paths.add(prefix + h.name);
            } else {
                // Special hack to avoid writing "Globals.i" instead of just "i"
                if (prefix.equals("Globals")) {
                    paths.add(h.name);
                } else {
                    paths.add(prefix + "." + h.name);
                }
            }
            return paths;
        }

        for (Enumeration<?> iter = h.children(); iter.hasMoreElements(); ) {
            final NamedTreeNode<NamedTreeNode> child = toNode(iter.nextElement());
            String newPrefix;
            // At the top call the empty prefix is replaced by this node's name: collectPaths("",
            // x) with a leaf child "[0]" yields "x[0]".
            if (prefix.isEmpty()) {
                newPrefix = h.name;
            } else if (h.name.charAt(0) == '[') {
                newPrefix = prefix + h.name;
            } else {
                newPrefix = prefix + "." + h.name;
            }
            paths.addAll(collectPaths(newPrefix, child));
        }

        return paths;
    }

    /**
     * Walks up the parents, prepending their names until Root, Globals or the top. A global's path
     * therefore omits the section: leaf "[1]" under "y" under Globals gives "y[1]", and "x" under
     * process "P" gives "P.x".
     */
    static String pathName(final NamedTreeNode<NamedTreeNode> handle) {
        String path = handle.getName();
        for (
                NamedTreeNode<NamedTreeNode> current = toNode(handle.getParent());
                current != null && !current.name.equals("Root") && !current.name.equals("Globals");
                current = toNode(current.getParent())
        ) {
            if (path.charAt(0) == '[') {
                path = current.name + path;
            } else {
                path = current.name + "." + path;
            }
        }
        return path;
    }

    public VariableTree() {
        // Goes through the overridden setFont, which records baseFont before the first updateFont
        // uses it.
        this.setFont(UIManager.getFont("TextField.font"));
        updateFont();

        setModel(treeModel);
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        setRootVisible(false);
        setShowsRootHandles(true);
        VariableTreeRenderer renderer = new VariableTreeRenderer(this);
        setCellRenderer(renderer);
        setRowHeight(renderer.getHeight());
        addMouseListener(mouseListener);
        // A wheel zoom stores the new factor and rescales the font and the process icon.
        addMouseWheelListener(new ZoomWheelListener(scale -> {
            fontScale = scale;
            updateFont();
        }));
    }

    private void updateFont() {
        // Combines the global and tree scale, e.g. 16 × 1.25 × 2.0 = 40 pixels.
        final int processIconSize = (int) Math.round(16 * Main.mainOptions.fontScale * fontScale);
        processIcon = SvgMultiResolutionImage.createSizedIcon("timedauto.svg", processIconSize, processIconSize);
        UiScaling.scaleTree(this, fontScale);
        super.setFont(scaleFont(baseFont));
        repaint();
    }

    @Override
    public void setFont(final Font font) {
        baseFont = font;
        super.setFont(scaleFont(font));
    }

    private Font scaleFont(final Font font) {
        // fontScale is still 0 while the JTree superclass constructor runs, before field
        // initializers, so fonts set then pass through unscaled.
        if (fontScale <= 0) {
            return font;
        }
        return UiScaling.scaleFont(font, fontScale);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The JTree constructor calls updateUI while fontScale is still 0, before this class's
        // fields exist; the check skips updateFont in that call.
        if (fontScale > 0) {
            updateFont();
        }
    }

    /**
     * Paths whose names no longer resolve are skipped, so variables that disappeared cause no
     * error.
     */
    private void expandPaths(final ArrayList<String[]> paths) {
        for (final String[] path : paths) {
            final NamedTreeNode<VariableNode> child = root.findByPath(path);
            if (child != null) {
                expandPath(new TreePath(child.getPath()));
            }
        }
    }

    /**
     * Clears the variable tree.
     */
    @SuppressWarnings("unchecked")
    public final void clearTree() {
        // Store the expanded paths
        ArrayList<String[]> expanded = new ArrayList<String[]>();
        // Saves each expanded path under root as node names, because the nodes are discarded below
        // and rebuilt later. The null check covers getExpandedDescendants returning null when root
        // is not expanded.
        for (Enumeration<TreePath> iter = getExpandedDescendants(new TreePath(root.getPath())); iter != null
                && iter.hasMoreElements(); ) {
            TreePath p = iter.nextElement();
            String[] names = new String[p.getPathCount()];
            for (int i = 0; i < p.getPathCount(); ++i) {
                NamedTreeNode<?> n = (NamedTreeNode<?>) p.getPathComponent(i);
                names[i] = n.getName();
            }
            expanded.add(names);
        }
        // An empty result keeps the earlier saved paths, so clearing an already empty or collapsed
        // tree does not forget them.
        if (!expanded.isEmpty()) {
            expandedPaths = expanded;
        }
        processNames.clear();
        variablesById.clear();
        globals.removeAllChildren();
        // The Constraints expansion state is read while the section still has children, before
        // they are removed.
        if (constraints.getChildCount() > 0) {
            constraintsExpanded = isExpanded(constraintsPath);
            constraints.removeAllChildren();
        }
        root.removeAllChildren();
        treeModel.reload(root);
    }

    private void registerProcesses(final TalvitecSystem system) {
        // clearTree empties the set before each load, so whenever the system has processes the
        // names are read in again.
        if (processNames.size() != system.getNoOfProcesses()) {
            for (com.talvitec.model.system.Process proc : system.getProcesses())
                processNames.add(proc.getName());
        }
    }

    private void addVariables(final java.util.List<String> names, final boolean[] visible, int index) {
        for (final String name : names) {
            if (!assertionsOff && visible == null) {
                throw new AssertionError();
            }
            if (!assertionsOff && name == null) {
                throw new AssertionError();
            }

            // Hidden and "t(0)" entries still advance the index, so later variables keep their
            // position in the state arrays.
            if (!visible[index]) {
                ++index;
                continue;
            }

            if (name.equals("t(0)")) {
                ++index;
                continue;
            }

            final String[] paths = name.split(pathPattern);
            if (paths.length == 0) {
                continue;
            }
            // The first part decides placement: a known process name gets a Process node at root
            // level, and any other first part goes under Globals.
            NamedTreeNode<VariableNode> current = root.getChild(paths[0]);
            if (current == null) {
                if (processNames.contains(paths[0])) {
                    current = new VariableNode(paths[0], NodeKind.Process);
                    root.add(current);
                } else {
                    current = globals.getChild(paths[0]);
                    if (current == null) {
                        current = new VariableNode(paths[0]);
                        globals.add(current);
                    }
                }
            }
            // Remaining parts are reused when present, so "P.x[0]" and "P.x[1]" share the P and x
            // nodes.
            for (int i = 1; i < paths.length; ++i) {
                NamedTreeNode<VariableNode> next = current.getChild(paths[i]);
                if (next == null) {
                    next = new VariableNode(paths[i]);
                    current.add(next);
                }
                current = next;
            }

            // The last node of the path stands for this variable.
            variablesById.put(index++, (VariableNode) current);
        }
    }

    /**
     * Sets all the variables and clock names for the tree.
     *
     * @param system  The system being simulated
     * @param visible Boolean array representing which of the variables in the system that should be visible
     */
    public final void setSystem(
            final TalvitecSystem system,
            final boolean[] visible,
            PlotManager plotManager
    ) {
        // Clearing first also saves the expanded paths, which are restored at the end. A null
        // system leaves an empty tree.
        clearTree();
        if (system == null) {
            return;
        }

        this.system = plotManager;
        registerProcesses(system);
        addVariables(system.getVariables(), visible, 0);
        // Clock indices follow all variable indices, so visible must cover the variables followed
        // by the clocks.
        addVariables(system.getClockNames(), visible, system.getVariables().size());

        if (globals.getChildCount() > 0) {
            // Globals is inserted only when it has children, at position 0 so it comes before the
            // process nodes.
            root.insert(globals, 0);
        }

        treeModel.reload();
        expandPath(new TreePath(root.getPath()));
        if (expandedPaths != null) {
            expandPaths(expandedPaths);
        }
    }

    /**
     * Like setSystem but without clocks or a plot manager. It appends the Constraints section last
     * and expands it again if it was open.
     */
    public final void loadSystem(final TalvitecSystem system, final boolean[] visible) {
        clearTree();
        if (system == null) {
            return;
        }

        registerProcesses(system);
        addVariables(system.getVariables(), visible, 0);

        if (globals.getChildCount() > 0) {
            root.insert(globals, 0);
        }

        root.add(constraints);
        treeModel.reload();
        expandPath(new TreePath(root.getPath()));

        if (expandedPaths != null) {
            expandPaths(expandedPaths);
        }

        if (constraintsExpanded) {
            expandPath(constraintsPath);
        }
    }

    /**
     * Sets the value text of a variable.
     *
     * @param nodeId   ID of the node in the internal variable list to update
     * @param valText  The new value of the variable
     * @param updated  Boolean indicating whether or not the variable was updated
     * @return         true if a node with the given ID exists
     */
    private boolean setValueText(final int nodeId, final String valText, final boolean updated) {
        // Returns false for indices that were never mapped, such as hidden entries.
        VariableNode node = variablesById.get(nodeId);
        if (node == null) {
            return false;
        }

        node.setValue(valText, updated);
        treeModel.nodeChanged(node);
        // A changed value calls setExpanded(true) on every NamedTreeNode ancestor and reports each
        // ancestor as changed, so their rows are redrawn.
        if (updated) {
            TreeNode parent = node.getParent();
            while (parent != null) {
                if (parent instanceof NamedTreeNode<?>) {
                    ((NamedTreeNode<?>) parent).setExpanded(true);
                }
                treeModel.nodeChanged(parent);
                parent = parent.getParent();
            }
        }
        return true;
    }


    /**
     * Adds symbolic constraints to the constraints GUI element.
     *
     * @param state   The symbolic state
     * @param printDBM  Boolean for whether all constraints should be printed instead of only the sufficient ones
     */
    public final void addConstraints(final SymbolicState state, final boolean printDBM) {
        ArrayList<String> constraints = new ArrayList<String>();
        if (printDBM) {
            state.getPolyhedron().getAllConstraints(constraints);
        } else {
            state.getPolyhedron().getSufficientConstraints(constraints);
        }
        VariableTree tree = this;

        // Whether the section was open is saved before its old constraints are removed.
        if (tree.constraints.getChildCount() > 0) {
            tree.constraintsExpanded = tree.isExpanded(tree.constraintsPath);
            tree.constraints.removeAllChildren();
        }

        for (final String constraint : constraints) {
            // Entries starting with "#" or containing " #" are left out.
            if (!constraint.startsWith("#") && !constraint.contains(" #")) {
                tree.constraints.add(new NamedTreeNode<NamedTreeNode>(constraint));
            }
        }

        // Only the Constraints subtree is reloaded, then constraintsPath is expanded again if it
        // was open.
        tree.treeModel.reload(tree.constraints);
        if (tree.constraintsExpanded) {
            tree.expandPath(constraintsPath);
        }
    }

    /**
     * Sets values of all the variables in the tree.
     * If there are more values than visibility flags, an error message is printed.
     *
     * @param newState  The state to be displayed in the variable tree.
     * @param oldState  The previous state
     * @param printDBM  Boolean for whether all constraints should be printed instead of only the sufficient ones
     * @param visible   Boolean array determining which variables are visible
     */
    public final void showState(
            final SymbolicState newState,
            final SymbolicState oldState,
            final boolean printDBM,
            final boolean[] visible
    ) {
        // The root's flag is cleared here; setValueText sets it again when any visible value
        // changed.
        root.setExpanded(false);

        final int[] newVals = newState.getVariableValues();
        // Without an old state no value counts as updated.
        final int[] oldVals = oldState != null ? oldState.getVariableValues() : null;
        if (visible != null && visible.length < newVals.length) {
            System.err
                    .println("the are more variables than visible ones");
        }

        for (int i = 0; i < newVals.length; i++) {
            // A null visible array shows every value; indices past its end are treated as hidden.
            if (visible != null && (i >= visible.length || !visible[i])) {
                continue;
            }
            // The " = " prefix is what VariableNode.toString appends after the name.
            String text = " = " + newVals[i];
            final boolean updated = oldVals != null && oldVals[i] != newVals[i];

            setValueText(i, text, updated);
        }

        // Add symbolic constraints as a child of the root
        addConstraints(newState, printDBM);
        repaint();
    }

    /**
     * Updates the variable tree with a concrete state
     *
     * @param newState   The state to be displayed in the variable tree
     * @param visible  Boolean array determining which variables are visible
     */
    public final void showConcreteState(final ConcreteState newState, final boolean[] visible) {
        root.setExpanded(false);

        final ConcreteState oldState = newState;
        // Integer variables, floating-point variables and clocks share one index space in that
        // order, and offset moves past each block. With 3 ints and 2 doubles, the first clock is
        // index 5.
        int offset = 0;
        {
            int[] newVals = newState.getVars();
            int[] oldVals = oldState.getVars();
            for (int i = 0; i < newVals.length; i++) {
                if (visible != null && (i >= visible.length || !visible[i])) {
                    continue;
                }
                final int newval = newVals[i];
                final int oldval = oldVals[i];
                String text = " = " + newval;
                final boolean updated = oldval != newval;
                setValueText(i, text, updated);
            }
            offset += newVals.length;
        }

        {
            double[] newVals = newState.getFPVars();
            double[] oldVals = oldState.getFPVars();

            for (int i = 0; i < newVals.length; i++) {
                if (visible != null && (i + offset >= visible.length || !visible[i + offset])) {
                    continue;
                }
                final double newval = newVals[i];
                final double oldval = oldVals[i];
                String text = " = " + newval;
                final boolean updated = oldval != newval;
                setValueText(i + offset, text, updated);
            }
            offset += newVals.length;
        }

        {
            double[] newVals = newState.getClocks();
            double[] oldVals = oldState.getClocks();
            for (int i = 0; i < newVals.length; i++) {
                if (visible != null && (i + offset >= visible.length || !visible[i + offset])) {
                    continue;
                }
                double newval = newVals[i];
                double oldval = oldVals[i];
                String text = " = " + newval;
                final boolean updated = oldval != newval;
                setValueText(i + offset, text, updated);
            }
            offset += newVals.length;
        }
        repaint();
    }

}
