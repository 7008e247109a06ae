/*
 * Offscreen LscView used by renderToImage: it returns the Graphics supplied at construction from
 * getGraphics and reports element kinds straight through getElementType2.
 */
package unnamed;

import com.talvitec.gui.ViewOptions;

import java.awt.Graphics;
import java.util.Map;

final class ImageExportView
        extends LscView {
    private Graphics graphics;

    ImageExportView( java.util.Map map,
                     ViewOptions op, Graphics g ) {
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
