package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a POS document: its position, its texts and the item id the register gave it.
 */
public class PosDocumentItem {
    public ItemPosition position;
    public List<ItemText> texts = new ArrayList<>();
    /**
     * An Integer, so an item without a register id stays null.
     */
    public Integer itemId;
}
