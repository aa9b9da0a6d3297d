package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A database made from a JDBC URL. The JDBC connection is opened when a statement needs it;
 * release() closes it and the next statement opens it again.
 */
public class DbConnection {
    private final String url;
    private Connection connection;

    public DbConnection(String url) {
        this.url = url;
    }

    public Connection open() throws SQLException {
        // Reopens after release() or when the driver has closed the connection.
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection(url);
        }
        return connection;
    }

    public void release() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                // A failed close is only printed, not thrown.
                e.printStackTrace();
            }
            // Cleared even when close fails, so the next open() makes a new connection.
            connection = null;
        }
    }
}
