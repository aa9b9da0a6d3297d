package unnamed;


/**
 * A text of a document under its kind (TekstDok's Znaczenie).
 */
public class DocumentText {
    /**
     * The Znaczenie value the text is stored under.
     */
    private int kind;
    private String text;

    /**
     * The document's stored text of that kind, or null when it has none.
     */
    public static DocumentText load(DbConnection conn, int dokId, int kind, boolean release) {
        // The kind is taken from the argument; the query already matches the row's Znaczenie to
        // it.
        DbRecord row = HourDokQuery.find(dokId, kind, conn, release);
        if (row == null) {
            return null;
        }
        DocumentText text = new DocumentText();
        text.setKind(kind);
        text.setText(row.getString("Tekst"));
        return text;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
