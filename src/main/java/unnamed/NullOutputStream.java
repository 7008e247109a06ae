package unnamed;

import java.io.OutputStream;

// Output stream that discards everything written to it.
public final class NullOutputStream extends OutputStream {
	/**
	 * The inherited array writes end here too, so all output is dropped.
	 */
	@Override
	public void write(int b) {}
}
