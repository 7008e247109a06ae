/*
 * Checked exception that carries a line, a column and a message. It exposes the line and column
 * through the TextRange accessors, and toString shows them as "(line-column)" before the message.
 */
package unnamed;

public final class LocatedException extends Exception implements TextRange {

    @Override
    public final int getStart() {
        return line;
    }
    
    @Override
    public final int getEnd() {

        return column;
    }
    
    public final int line, column;
    public final String message;
    
    public LocatedException(int line, int column, String message) {
        super(message);
        this.line = line;
        this.column = column;
        this.message = message;
    }
    
    public final String toString() {
        return getClass().getName() + ": (" + line + "-" + column + ")"
               + "  " + message;
    }
    
}
