/*
 * Tree node for a variable whose display text is either a value string set from outside or, for
 * Variable-kind nodes without one, a summary built from its children such as "a = {1,2,...}".
 * setValue stores the text and an updated flag, which lives in the inherited expanded field.
 * buildValueText joins the values of up to 128 children recursively and ORs their updated flags
 * into this node.
 */
package unnamed;

public final class VariableNode extends NamedTreeNode<VariableNode> {
    /**
     * Null means no value has been set; toString then falls back to a child summary or the bare
     * name.
     */
    private String text = null;

    public VariableNode(final String name) {
        super(name);
    }

    public VariableNode(final String name, NodeKind kind) {
        super(name, kind);
    }

    public final void setValue(final String valText, final boolean updated) {
        text = valText;
        expanded = updated;
    }

    private String buildValueText() {
        if (this.text != null) {
            return this.text;
        }

        StringBuilder builder = new StringBuilder(" = {");
        int childCount = this.getChildCount();
        // At most 128 children are listed; a node with 200 children shows 128 values followed by
        // ",...".
        childCount = Math.min(128, childCount);
        // Reset, then OR in each listed child's flag, so the node is marked only when a listed
        // child changed.
        this.expanded = false;
        for (int i = 0; i < childCount; ++i) {
            VariableNode child = (VariableNode) this.getChildAt(i);
            this.expanded |= child.expanded;
            String text = child.buildValueText();
            if (text != null)  {
                text = text.trim();
                // Trimming and cutting at the first space keeps only the value: " = 5" becomes "=
                // 5", then "5", and " = {1,2}" becomes "{1,2}".
                builder.append(text.substring(text.indexOf(' ') + 1).trim());

                // A comma follows every listed child except the last one.
                if (i < childCount - 1) {
                    builder.append(",");
                }
            }
        }

        if (this.getChildCount() > childCount) {
            builder.append(",...");
        }

        builder.append("}");
        return builder.toString();
    }

    @Override
    public final String toString() {
        if (this.text != null) {
            // A set value is appended straight to the name, so the value text must carry its own "
            // = " prefix.
            return this.name + this.text;
        }

        if (this.kind == NodeKind.Variable) {
            return this.name + this.buildValueText();
        }

        return this.name;
    }
}
