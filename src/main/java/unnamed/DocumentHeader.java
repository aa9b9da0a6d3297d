package unnamed;

public class DocumentHeader {
    private Integer cashRegisterNo = null;
    private Integer systemNo = null;
    private Integer documentType = null;
    private PosDate documentTime = null;
    private Integer storeNo = null;
    private Integer documentId = null;
    /**
     * The document number and name default to "", not null. getDocumentName().length() depends on
     * the name never being null.
     */
    private String docNumber = "";
    private String documentName = "";

    public DocumentHeader() {}

    /**
     * NrKasy, NrSystemowy, TypDokumentu, CzasDokumentu and NrDok are read without has() checks.
     * Store number, document id and name are optional and keep their defaults when absent.
     */
    public DocumentHeader(DataRecord headerStruct) {
        cashRegisterNo = headerStruct.getInteger("NrKasy");
        systemNo = headerStruct.getInteger("NrSystemowy");
        documentType = headerStruct.getInteger("TypDokumentu");
        documentTime = Dates.fromValue(headerStruct.getDateValue("CzasDokumentu"));
        docNumber = headerStruct.getString("NrDok");
        if (headerStruct.has("NrSklepu")) {
            storeNo = headerStruct.getInteger("NrSklepu");
        }
        if (headerStruct.has("DokId")) {
            documentId = headerStruct.getInteger("DokId");
        }
        if (headerStruct.has("NazwaDokumentu")) {
            documentName = headerStruct.getString("NazwaDokumentu");
        }
    }

    public Integer getCashRegisterNo() {
        return cashRegisterNo;
    }

    public Integer getSystemNo() {
        return systemNo;
    }

    public Integer getDocumentType() {
        return documentType;
    }

    public PosDate getDocumentTime() {
        return documentTime;
    }

    public Integer getStoreNo() {
        return storeNo;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public String getDocumentName() {
        return documentName;
    }
}
