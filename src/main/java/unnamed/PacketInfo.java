/*
 * Reads a packet number and a last-packet flag, both ints and 0 when built empty.
 */
package unnamed;

public class PacketInfo {
    private int packetNo = 0;
    private int isLastPacket = 0;

    public PacketInfo() {}

    public PacketInfo(DataRecord info) {
        packetNo = info.getInteger("NrPakietu")
            .intValue();
        isLastPacket = info.getInteger("CzyOstatniPakiet")
            .intValue();
    }
}
