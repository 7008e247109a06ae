/*
 * Counts how many canvas elements are selected and passes each selection change to the canvas,
 * which holds the actual flags.
 */
package unnamed;

final class SelectionState {

    EditorPanel2 editor;
    private int count;

    SelectionState(EditorPanel2 ed) {
        editor = ed;
        count = 0;
    }

    public final void clear() {
        for (int i = 0, size = editor.canvas.elements.count; i < size; i++) {
            setSelected(i, false);
        }

        assert (count == 0);
        count = 0;
    }

    public final boolean isSelected(int index) {
        if (index >= 0) {
            return editor.canvas.isSelected(index);
        } else {
            return false;
        }
    }

    public final void setSelected(int index, boolean v) {
        boolean oldState;
        // The count changes only when the state flips, so selecting an already selected index
        // twice counts once. Negative indexes read as unselected.
        if ((oldState = isSelected(index)) && !v) {
            count--;
        } else if (!oldState && v) {
            count++;
        }
        editor.canvas.setSelected(index, v);
    }
}
