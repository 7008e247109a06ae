/*
 * A pair of callbacks, notified when a compound edit begins and when it ends.
 */
package unnamed;

import java.util.EventListener;

public interface CompoundEditListener extends EventListener {
    void beginCompound();
    void endCompound();
}
