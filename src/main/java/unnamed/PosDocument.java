package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A document built from POS data: its Dok row, items and texts, the kind-16 source text that keys
 * it to the register's receipt, and the register data it came with.
 */
public class PosDocument {
    /**
     * Starts with an empty row and empty lists, so a builder only has to fill them.
     */
    public DocumentRow row = new DocumentRow();
    public List<PosDocumentItem> items = new ArrayList<>();
    public List<DocumentText> texts = new ArrayList<>();
    /**
     * Null until built; the Example stores its text as TekstDok kind 16.
     */
    public DocumentText sourceText;
    public Integer contractorId;
    public String number;
    public int warehouseId;
    public Integer registerId;
    public String registerCode;
    public Integer systemNumber;
}
