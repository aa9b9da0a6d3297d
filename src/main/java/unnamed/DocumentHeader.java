package unnamed;

import java.util.ArrayList;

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

    private Integer nextDay = null;

    /**
     * The stored document with this DokId as far as its callers read it: its day number
     * (KolejnyWDniu). Null when there is no such document.
     */
    public static DocumentHeader load(int dokId, DbConnection connection, boolean releaseConn) {
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("dokId", dokId));
        DbRecord row = SqlParams.queryOne(connection, "SELECT KolejnyWDniu FROM Dok WHERE DokId = :dokId", params, null, releaseConn);
        if (row == null) {
            return null;
        }
        DocumentHeader header = new DocumentHeader();
        header.nextDay = row.getInt("KolejnyWDniu");
        return header;
    }

    public Integer getNextDay() {
        return nextDay;
    }

    /**
     * Whether Dok has the columns Opcja5 to Opcja8. The schema this library ships (schema.sql)
     * has them.
     */
    public static boolean hasOpcje5To8() {
        return true;
    }

    /**
     * Whether Dok has the columns Opcja9 to Opcja12; schema.sql has them.
     */
    public static boolean hasOpcje9To12() {
        return true;
    }
}
