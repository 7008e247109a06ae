/*
 * Offscreen LscView used by exportToStream: getGraphics returns the VectorGraphics given at
 * construction, and element kinds are read straight through getElementType2.
 */
package unnamed;

import com.talvitec.gui.ViewOptions;

import java.awt.Graphics;
import java.util.Map;

import org.freehep.graphics2d.VectorGraphics;

final class VectorExportView extends LscView {
    private VectorGraphics graphics;

    VectorExportView( Map map,
                      ViewOptions op, VectorGraphics g ) {
        super(map, op);

        this.graphics = g;
    }

    @Override
    public final Graphics getGraphics() {
        return this.graphics;
    }

    @Override
    public final Enum getElementType( int i ) {
        return super.getElementType2(i);
    }
}
