package unnamed;

import com.talvitec.engine.ProtocolException;
import com.talvitec.engine.protocol.ParseException;
import com.talvitec.model.system.TraceItem;
import com.talvitec.model.system.TalvitecSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.AbstractListModel;

/**
 * The model behind the trace list.
 * <p>
 * Holds a list of <code>TraceItem</code> objects for representing the trace
 * step by step.
 */
@SuppressWarnings("serial")
public abstract class TraceListModel extends AbstractListModel<TraceItem> {
    /**
     * Tests the low bit, so negative indices work too: -3 is odd.
     */
    public static boolean isEvenIndex(int i) {
        return (i & 1) == 0;
    }

    public static boolean isOddIndex(int i) {
        return (i & 1) == 1;
    }

    /**
     * An empty model has a last index of -1, so no index counts as last.
     */
    public final boolean isLastIndex(int i) {
        return i == getSize() - 1;
    }

    /**
     * Returns -1 for an empty model.
     */
    public int getLastIndex() {
        return getSize() - 1;
    }

    /**
     * Loads a trace from a given stream into the given system.
     *
     * @param system      New trace refers to this system.
     * @param inputStream Stream that contains the trace.
     * @throws ParseException
     * @throws ProtocolException
     * @throws IOException
     */
    public abstract void loadTrace(TalvitecSystem system, InputStream inputStream)
            throws IOException, ProtocolException, ParseException;

    /**
     * Saves this trace to the given stream.
     *
     * @param outputStream Stream into which this trace is saved.
     */
    public abstract void saveTrace(OutputStream outputStream);

    /**
     * @returns The extension used for saving traces of this model.
     */
    public abstract String getFileExtension();

    /**
     * No item is selectable unless a subclass overrides this.
     */
    public boolean isSelectable(int i) {
        return false;
    }
}
