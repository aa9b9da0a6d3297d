package unnamed;

public class JsonResponse {
    /**
     * One record holding the document's fields and then the extra ones; an extra field takes the
     * place of a document field of the same name.
     */
    public static DbRecord build(DbRecord document, DataRecord extra) {
        DataRecord response = new DataRecord();
        response.values.putAll(document.values);
        // The order of these two copies is what lets the extra fields win.
        response.values.putAll(extra.values);
        return response;
    }
}
