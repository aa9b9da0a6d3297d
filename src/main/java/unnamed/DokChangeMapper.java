package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the two columns the change queries select: DokId and Zmiana.
 */
public class DokChangeMapper extends RowMapper {
    @Override
    public DbRecord map(ResultSet resultSet) throws SQLException {
        DataRecord record = new DataRecord();
        // getInt turns a SQL NULL DokId into 0, while getTimestamp keeps a null Zmiana as null.
        record.put("DokId", resultSet.getInt("DokId"));
        record.put("Zmiana", resultSet.getTimestamp("Zmiana"));
        return record;
    }
}
