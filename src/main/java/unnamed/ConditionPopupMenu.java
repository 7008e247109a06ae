/*
 * Popup menu for LscNode elements that adds hot and cold radio items to the shared element menu.
 * It preselects the items from the elements' common hot state.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.lsc.LscNode;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JRadioButtonMenuItem;

@TypeAliases(names = {"editItem", "deleteItem", "cold", "hot", "colorMenu"})
public final class ConditionPopupMenu extends ElementPopupMenu {

    private JRadioButtonMenuItem hot;
    private JRadioButtonMenuItem cold;

    public ConditionPopupMenu(List<Element> elements, Consumer<Element> editCallback,
                              Consumer<Iterable<Element>> deleteCallback) {
        super("xml/ConditionPopupMenu.xml", elements, editCallback, deleteCallback);
        // Every element must be an LscNode or the cast throws. The value is empty when the
        // selected nodes disagree.
        Optional<Boolean> isHot = commonValue(x -> ((LscNode) x).isHot());
        
        try {
            if (isHot.isPresent()) {
                if (isHot.get()) {
                    this.hot.setSelected(true);
                } else {
                    this.cold.setSelected(true);
                }
            } else {
                // Mixed hot and cold nodes leave both radio items unselected by clearing their
                // shared button group.
                this.hot.getModel().getGroup().clearSelection();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
