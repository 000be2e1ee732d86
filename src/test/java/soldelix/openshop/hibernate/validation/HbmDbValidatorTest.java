/*
 * Runs HbmDbValidator end to end against the local test database in three ways: through main,
 * through afterPropertiesSet with the connection taken from properties, and through
 * afterPropertiesSet with the connection taken from a DataSource. Some tests first build tables
 * that deliberately disagree with the example mapping. Each test checks the reports captured from
 * hbmdb.logger, the DDL script read back from the temporary folder, or both. The three example
 * tables are dropped around every test, so each one starts from a schema without them.
 */
package soldelix.openshop.hibernate.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.dialect.MySQLDialect;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Each job of the validator against the MariaDB database test, with the example mapping.
 */
public class HbmDbValidatorTest {

    private static final String RESOURCE = "soldelix/openshop/hibernate/validation/example/Customer.hbm.xml";

    /**
     * Expected report and script text is assembled with the platform separator, so the verbatim
     * comparisons hold on both LF and CRLF systems.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    @After
    public void dropTables() throws Exception {
        TestDatabase.dropExampleTables();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * hbmdb_customer with name and email mismatching, hbmdb_order without its customer_id column
     * and foreign key, and no hbmdb_business_customer.
     */
    private static void createMismatchingTables() throws Exception {
        // Each difference here maps to an assertion below: name is varchar(20) and nullable
        // against the mapping's not-null varchar(40), email is a not-null bigint against a
        // nullable varchar, and hbmdb_order lacks the customer_id column and its foreign key.
        TestDatabase.execute(new String[] {
            "create table hbmdb_customer (id bigint not null auto_increment primary key, "
                + "name varchar(20) null, email bigint not null)",
            "create table hbmdb_order (id bigint not null auto_increment primary key)"});
    }

    private static final String DDL_OUTPUT_FILE = "ddl/out.sql";

    /**
     * the validator on the example hibernate.cfg.xml, writing to ddl/out.sql in the temporary
     * folder
     */
    private HbmDbValidator validator() {
        HbmDbValidator validator = new HbmDbValidator();
        // The output file name is relative to this path, so the script ends up at the file that
        // ddlFile() returns.
        validator.setPath(new FileSystemResource(folder.getRoot()));
        validator.setDdlOutputFile(DDL_OUTPUT_FILE);
        // Both create and alter statements are switched on; writesCreateAndAlterDdlUnderThePath
        // expects both kinds in the same script.
        validator.setCreateTableDDL(true);
        validator.setAddColumnDDL(true);
        return validator;
    }

    private File ddlFile() {
        return new File(folder.getRoot(), DDL_OUTPUT_FILE);
    }

    @Test
    public void mainValidatesTheExampleAndWritesItsDdl() throws Exception {
        // main is expected to write this fixed path under the working directory. The file is
        // deleted first, so a stale file can't pass the test, and deleted again after reading it.
        File ddl = new File("logs/alter_schema_ddl.sql");
        ddl.delete();

        HbmDbValidator.main(new String[0]);

        String script = read(ddl);
        ddl.delete();
        // With no example tables present, the script starts with the customer table and also
        // creates the other two. The foreign key follows as its own constraint statement.
        assertTrue(script.startsWith("create table hbmdb_customer (" + LINE_SEPARATOR + "\tid bigint not null"));
        assertTrue(script.indexOf("create table hbmdb_business_customer (") > 0);
        assertTrue(script.indexOf("create table hbmdb_order (") > 0);
        assertTrue(script.indexOf("add constraint fk_order_customer foreign key (customer_id) "
            + "references hbmdb_customer (id") > 0);
    }

    private static Properties dialectProperties() {
        Properties properties = new Properties();
        properties.setProperty("hibernate.dialect", MySQLDialect.class.getName());
        return properties;
    }

    @Test
    public void springPathTakesTheConnectionFromTheProperties() throws Exception {
        // The connection settings come only from these properties, and no DataSource is set.
        Properties properties = dialectProperties();
        properties.setProperty("hibernate.connection.driver_class", TestDatabase.DRIVER);
        properties.setProperty("hibernate.connection.url", TestDatabase.URL);
        properties.setProperty("hibernate.connection.username", TestDatabase.USER);
        properties.setProperty("hibernate.connection.password", TestDatabase.PASSWORD);
        HbmDbValidator validator = validator();
        validator.setHibernateProperties(properties);
        validator.setMappingResources(new String[] {RESOURCE});

        validator.afterPropertiesSet();

        // One create statement is enough to show that the validator connected and found the order
        // table missing.
        assertTrue(read(ddlFile()).indexOf("create table hbmdb_order (") > 0);
    }

    @Test
    public void springPathTakesTheConnectionFromTheDataSource() throws Exception {
        HbmDbValidator validator = validator();
        // Only the dialect goes in the properties here; the DataSource alone supplies the
        // connection.
        validator.setHibernateProperties(dialectProperties());
        validator.setMappingResources(new String[] {RESOURCE});
        validator.setDataSource(new DriverManagerDataSource(TestDatabase.DRIVER, TestDatabase.URL,
            TestDatabase.USER, TestDatabase.PASSWORD));

        validator.afterPropertiesSet();

        assertTrue(read(ddlFile()).indexOf("create table hbmdb_order (") > 0);
    }

    @Test
    public void reportsEveryMismatchOncePerTable() throws Exception {
        createMismatchingTables();
        HbmDbValidator validator = validator();
        // Reports are attached only after the validator exists, which is the order that
        // TestDatabase.captureReports requires.
        List reports = TestDatabase.captureReports();

        validator.afterPropertiesSet();

        // One report per table is expected. The customer report holds column mismatches, the order
        // report holds the missing foreign key and column, and the business customer report says
        // the table is absent.
        assertEquals(3, reports.size());
        String all = reports.toString();
        String customer = "\t<resource file: [" + RESOURCE + "]>" + LINE_SEPARATOR
            + "\t\t<class name=\"Customer\" table=\"hbmdb_customer\">" + LINE_SEPARATOR;
        assertTrue(all.indexOf(customer) >= 0);
        // The name column gets two messages under one heading: nullability (not-null true against
        // NULL) and size (varchar(40) against VARCHAR(20)).
        assertTrue(all.indexOf("\t\t\t column [name]" + LINE_SEPARATOR) > 0);
        assertTrue(all.indexOf("- The column is set as not-null=\"true\" in hbm file. That doesn't "
            + "correspond with the database definition [NULL]") > 0);
        assertTrue(all.indexOf("- The hbm column type [varchar(40)] does not correspond with the "
            + "database column type [VARCHAR(20)]") > 0);
        // The email column also gets two messages, but its type message is worded differently from
        // the one for name.
        assertTrue(all.indexOf("- The column is set as not-null=\"false\" in hbm file. That doesn't "
            + "correspond with the database definition [NOT NULL]") > 0);
        assertTrue(all.indexOf("- hbm file column type [varchar] does not correspond with the "
            + "database column type [BIGINT]") > 0);
        assertTrue(all.indexOf("table=\"hbmdb_order\">" + LINE_SEPARATOR
            + "\t\t\t\t- Foreign key constraint [fk_order_customer] is missing in the database.") > 0);
        // This is the missing customer_id column of hbmdb_order.
        assertTrue(all.indexOf("- doesn't exist in the table") > 0);
        assertTrue(all.indexOf("table=\"hbmdb_business_customer\">" + LINE_SEPARATOR
            + "\t\t\t\t- table does not exist in the database") > 0);
    }

    @Test
    public void writesCreateAndAlterDdlUnderThePath() throws Exception {
        createMismatchingTables();
        HbmDbValidator validator = validator();

        validator.afterPropertiesSet();

        String script = read(ddlFile());
        assertTrue(script.indexOf("create table hbmdb_business_customer (") >= 0);
        // The absent column is added on its own. The index and the foreign key are then added
        // together in a single alter statement.
        assertTrue(script.indexOf("alter table hbmdb_order add column customer_id bigint;") >= 0);
        assertTrue(script.indexOf("alter table hbmdb_order add index fk_order_customer (customer_id), "
            + "add constraint fk_order_customer foreign key (customer_id) references hbmdb_customer (id);") >= 0);
        // hbmdb_customer exists, so it gets no create statement even though its columns differ.
        assertEquals(-1, script.indexOf("create table hbmdb_customer"));
    }

    @Test
    public void matchingTablesGiveNoReportAndDeleteAnEarlierDdlFile() throws Exception {
        // The tables come from Hibernate's own creation script for the same configuration, so
        // every table matches. An earlier file is written so the test can show that a run with no
        // differences removes it.
        TestDatabase.execute(new Configuration().configure().generateSchemaCreationScript(new MySQLDialect()));
        ddlFile().getParentFile().mkdirs();
        FileWriter writer = new FileWriter(ddlFile());
        writer.write("earlier");
        writer.close();
        HbmDbValidator validator = validator();
        List reports = TestDatabase.captureReports();

        validator.afterPropertiesSet();

        assertEquals(0, reports.size());
        // No differences gives no script, and the earlier output is removed rather than kept.
        assertFalse(ddlFile().exists());
    }
}
