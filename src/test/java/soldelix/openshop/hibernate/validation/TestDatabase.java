package soldelix.openshop.hibernate.validation;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Test helper: the MariaDB database test on localhost and the tables of the example mapping, and
 * the reports logged through hbmdb.logger.
 */
public class TestDatabase {

    public static final String DRIVER = "com.mysql.jdbc.Driver";

    public static final String URL = "jdbc:mysql://localhost:3306/test";

    public static final String USER = "root";

    public static final String PASSWORD = "";

    /**
     * held, so that the logger that HbmDbLogger configures is this one
     */
    private static final Logger HBMDB_LOGGER = Logger.getLogger("hbmdb.logger");

    public static Connection connect() throws Exception {
        Class.forName(DRIVER);
        return DriverManager.getConnection(URL, USER, PASSWORD);
    }

    public static void execute(String[] statements) throws Exception {
        Connection connection = connect();
        try {
            Statement statement = connection.createStatement();
            for (int i = 0; i < statements.length; i++) {
                statement.execute(statements[i]);
            }
        } finally {
            connection.close();
        }
    }

    public static void dropExampleTables() throws Exception {
        execute(new String[] {"drop table if exists hbmdb_order, hbmdb_business_customer, hbmdb_customer"});
    }

    /**
     * Collects the messages of hbmdb.logger; to be called after the validator is created, since
     * its logger reads the logging configuration anew.
     */
    public static List captureReports() {
        final List reports = new ArrayList();
        HBMDB_LOGGER.addHandler(new Handler() {
            public void publish(LogRecord record) {
                reports.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        return reports;
    }
}
