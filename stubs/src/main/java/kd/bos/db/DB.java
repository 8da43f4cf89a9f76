// Stand-in for the host's DB: runs the SQL as written, parameters bound in order, on one in-memory H2 database
// that is created on first use from the library's /db/nocode.sql and the stand-ins' /db/host.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.dataentity.SqlParameter;
import kd.bos.exception.KDException;

public class DB {

    private static final String URL = "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1";
    private static boolean created;

    private DB() {
    }

    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new KDException(route + ": " + sql, e);
        }
    }

    public static boolean execute(DBRoute route, String sql, SqlParameter[] params) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params)) {
            return ps.execute();
        } catch (SQLException e) {
            throw new KDException(route + ": " + sql, e);
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, SqlParameter[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            if (params[i].getValue() == null) {
                ps.setNull(i + 1, params[i].getDbType());
            } else {
                ps.setObject(i + 1, params[i].getValue(), params[i].getDbType());
            }
        }
        return ps;
    }

    private static synchronized Connection connect() throws SQLException {
        Connection con = DriverManager.getConnection(URL);
        if (!created) {
            try (Statement st = con.createStatement()) {
                st.execute("RUNSCRIPT FROM 'classpath:/db/nocode.sql' CHARSET 'UTF-8'");
                st.execute("RUNSCRIPT FROM 'classpath:/db/host.sql' CHARSET 'UTF-8'");
            }
            created = true;
        }
        return con;
    }
}
