package unnamed;

/**
 * A failure of a tool, with a message explaining it.
 */
public final class ToolException extends RuntimeException {

    /**
     * Unchecked, so tool methods can throw it without declaring it.
     */
    public ToolException(String message) {
        super(message);
    }
}
