/*
 * A mutable set of public packet fields whose constructor leaves no field null.
 */
package unnamed;

public class DataPacket {
    public String name = "";
    public int version = 0;
    public int flags = 0;
    public String sessionId;
    public byte[] payload;
    public String checksum = "";
    public byte[] signature;
    public String token = "";

    /**
     * Empty arrays and strings let callers read lengths without null checks.
     */
    public DataPacket(){
        payload = new byte[0];
        signature = new byte[0];
        sessionId = "";
    }
}
