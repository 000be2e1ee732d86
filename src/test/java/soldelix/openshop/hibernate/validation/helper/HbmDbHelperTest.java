/*
 * Calls HbmDbHelper.columnTypeAgreeWithHbm directly on a decimal column, a case the example's
 * reports don't reach. The database side is read through Hibernate's DatabaseMetadata, and the
 * mapping side is a Column whose SQL type is changed between the two calls.
 */
package soldelix.openshop.hibernate.validation.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;

import net.sf.hibernate.dialect.MySQLDialect;
import net.sf.hibernate.mapping.Column;
import net.sf.hibernate.tool.hbm2ddl.ColumnMetadata;
import net.sf.hibernate.tool.hbm2ddl.DatabaseMetadata;

import org.junit.Test;

import soldelix.openshop.hibernate.validation.TestDatabase;
import soldelix.openshop.hibernate.validation.exception.MappingTypeException;

/**
 * The rules of HbmDbHelper that the report of the example does not reach.
 */
public class HbmDbHelperTest {

    @Test
    public void typeCheckComparesSizeAndDecimalDigits() throws Exception {
        // The table is dropped first so that a leftover from an aborted run can't make the create
        // statement fail.
        TestDatabase.execute(new String[] {"drop table if exists hbmdb_rules",
            "create table hbmdb_rules (price decimal(10,2) not null)"});
        Connection connection = TestDatabase.connect();
        try {
            MySQLDialect dialect = new MySQLDialect();
            ColumnMetadata price = new DatabaseMetadata(connection, dialect)
                .getTableMetadata("hbmdb_rules", null, null).getColumnMetadata("price");
            Column column = new Column();

            column.setSqlType("decimal(10,2)");
            assertTrue(HbmDbHelper.columnTypeAgreeWithHbm(price, column, dialect, null));

            // Same size of 10 but three decimal digits instead of two. A mismatch is signalled by
            // a MappingTypeException carrying both types, not by a false result.
            column.setSqlType("decimal(10,3)");
            try {
                HbmDbHelper.columnTypeAgreeWithHbm(price, column, dialect, null);
                fail();
            } catch (MappingTypeException e) {
                assertEquals("The hbm column type [decimal(10,3)] does not correspond with the "
                    + "database column type [DECIMAL(10,2)]", e.getMessage());
            }
        } finally {
            connection.close();
            // The table is dropped in finally, after the connection is closed, so it goes away
            // even when an assertion fails.
            TestDatabase.execute(new String[] {"drop table hbmdb_rules"});
        }
    }
}
