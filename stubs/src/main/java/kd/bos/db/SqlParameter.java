// Stand-in for the host's kd.bos.db.SqlParameter: the same parameter under the db package.
package kd.bos.db;

public class SqlParameter extends kd.bos.dataentity.SqlParameter {

    public SqlParameter(String name, int dbType, Object value) {
        super(name, dbType, value);
    }
}
