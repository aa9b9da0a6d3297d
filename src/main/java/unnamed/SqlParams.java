package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * One statement parameter, bound to a :name marker or, when it has an index, to the ? marker of
 * that 1-based position; and the statements that bind a list of them. Each statement releases the
 * connection afterwards when asked, also after a failure.
 */
public class SqlParams {
    final String name;
    /**
     * 0 marks a parameter bound by name; positional markers count from 1.
     */
    final int index;
    final Object value;

    protected SqlParams(String name, int index, Object value) {
        this.name = name;
        this.index = index;
        this.value = value;
    }

    public static ArrayList newList() {
        return new ArrayList();
    }

    public static SqlParams param(String name, Object value) {
        return new SqlParams(name, 0, value);
    }

    public static DbResultSet query(DbConnection connection, String sql, ArrayList params, RowMapper mapper, boolean release) {
        RowMapper rowMapper = mapper != null ? mapper : new RowMapper();
        // Every row is read into memory before the statement and result set close. That is why the
        // connection can be released in finally without losing the rows.
        try (PreparedStatement statement = prepare(connection, sql, params, false); ResultSet resultSet = statement.executeQuery()) {
            List<DbRecord> rows = new ArrayList<>();
            while (resultSet.next()) {
                rows.add(rowMapper.map(resultSet));
            }
            return new DbResultSet(rows);
        } catch (SQLException e) {
            // The unchecked exception's message ends with the statement text in brackets.
            throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
        } finally {
            if (release) {
                connection.release();
            }
        }
    }

    /**
     * The first row, or null when there is none.
     */
    public static DbRecord queryOne(DbConnection connection, String sql, ArrayList params, RowMapper mapper, boolean release) {
        DbResultSet rows = query(connection, sql, params, mapper, release);
        // The query still reads every row; only the first is kept.
        return rows.next() ? rows.current() : null;
    }

    /**
     * Runs an insert, update or delete. With a key name it gives the key the insert generated;
     * otherwise, or when no key was generated, the number of rows changed.
     */
    public static int execute(DbConnection connection, String sql, ArrayList params, String keyName, boolean release) {
        // An empty key name counts the same as no key name.
        boolean withKey = keyName != null && !keyName.isEmpty();
        try (PreparedStatement statement = prepare(connection, sql, params, withKey)) {
            int count = statement.executeUpdate();
            if (withKey) {
                try (ResultSet keys = statement.getGeneratedKeys()) {
                    // With no generated key, the method falls through to the row count, so the
                    // same int can mean either.
                    if (keys.next()) {
                        return keys.getInt(1);
                    }
                }
            }
            return count;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + " [" + sql + "]", e);
        } finally {
            if (release) {
                connection.release();
            }
        }
    }

    /**
     * Gives a mapper that reads one column under a label of its own.
     */
    public static RowMapper columnMapper(String column, String label) {
        return new RowMapper() {
            @Override
            public DbRecord map(ResultSet resultSet) throws SQLException {
                DataRecord record = new DataRecord();
                // Reads the column by name, not index; the record holds only this one label.
                record.put(label, resultSet.getObject(column));
                return record;
            }
        };
    }

    public static ArrayList listOf(String name, Object value) {
        ArrayList list = newList();
        list.add(param(name, value));
        return list;
    }

    /**
     * Turns the :name markers outside quotes into ? and binds every marker in order.
     */
    private static PreparedStatement prepare(DbConnection connection, String sql, List params, boolean withKey) throws SQLException {
        List<Object> values = new ArrayList<>();
        StringBuilder jdbcSql = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            // A single quote flips the quoted state. A doubled quote flips it twice, so a literal
            // stays quoted, and markers inside it remain text.
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
                int end = i + 1;
                while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
                    end++;
                }
                values.add(find(params, sql.substring(i + 1, end), 0).value);
                jdbcSql.append('?');
                // end - 1 because the loop's i++ then lands on the first character after the name.
                i = end - 1;
                continue;
            } else if (!quoted && c == '?') {
                // A ? takes the parameter whose index equals its position among all markers so
                // far, named ones included. In "a=:x and b=?" the ? is position 2.
                values.add(find(params, null, values.size() + 1).value);
            }
            jdbcSql.append(c);
        }
        // Generated keys are requested only when a key name was given.
        PreparedStatement statement = withKey
            ? connection.open().prepareStatement(jdbcSql.toString(), Statement.RETURN_GENERATED_KEYS)
            : connection.open().prepareStatement(jdbcSql.toString());
        for (int i = 0; i < values.size(); i++) {
            // JDBC parameters are 1-based, so the i-th value binds at i + 1.
            statement.setObject(i + 1, toJdbc(values.get(i)));
        }
        return statement;
    }

    /**
     * A name is matched exactly first and then without regard to case; an index by the
     * parameter's own index. A marker that no parameter matches is bound as null.
     */
    private static SqlParams find(List params, String name, int index) {
        if (params != null) {
            for (Object o : params) {
                SqlParams p = (SqlParams) o;
                // A named marker never matches by index, and a ? never matches by name.
                if (name != null ? name.equals(p.name) : p.index == index) {
                    return p;
                }
            }
            for (Object o : params) {
                SqlParams p = (SqlParams) o;
                if (name != null && name.equalsIgnoreCase(p.name)) {
                    return p;
                }
            }
        }
        return new SqlParams(name, index, null);
    }

    private static Object toJdbc(Object value) {
        if (value instanceof Decimal) {
            return ((Decimal) value).value();
        }
        if (value instanceof DateValue) {
            return new Timestamp(((DateValue) value).toDate().getTime());
        }
        // A plain java.util.Date becomes a Timestamp with the same millis. java.sql.Date and
        // Timestamp pass through unchanged.
        if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        return value;
    }
}
