/*
 * Lists where the find panel can be shown, each with an integer code, and converts between
 * positions and codes.
 */
package unnamed;

public enum FindPosition {
    SeparateWindow(0),
    BottomOfMainWindow(1);

    private final int code;

    /**
     * values() is cloned, so each call returns a new array.
     */
    public static FindPosition[] copyValues() {
        return (FindPosition[]) values().clone();
    }

    FindPosition(int initCode) {
        this.code = initCode;
    }

    /**
     * Scans every position for the code, so fromCode(1) returns BottomOfMainWindow, while a code
     * with no match, such as 2, throws IllegalArgumentException.
     */
    public static FindPosition fromCode(int code) {
        FindPosition target = null;
        FindPosition[] array;
        int len = (array = copyValues()).length;

        for (int i = 0; i < len; ++i) {
            FindPosition elem = array[i];
            if (elem.code == code) {
                target = elem;
                break;
            }
        }

        if (target == null) {
            throw new IllegalArgumentException("No such find position '" + code + "'");
        } else {
            return target;
        }
    }

    public static int getCode(FindPosition position) {
        return position.code;
    }
}
