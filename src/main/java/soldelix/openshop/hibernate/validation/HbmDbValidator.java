package soldelix.openshop.hibernate.validation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.MappingException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.connection.ConnectionProvider;
import net.sf.hibernate.connection.ConnectionProviderFactory;
import net.sf.hibernate.dialect.Dialect;
import net.sf.hibernate.dialect.MySQLDialect;
import net.sf.hibernate.engine.Mapping;
import net.sf.hibernate.mapping.Column;
import net.sf.hibernate.mapping.ForeignKey;
import net.sf.hibernate.mapping.Index;
import net.sf.hibernate.mapping.PersistentClass;
import net.sf.hibernate.mapping.Table;
import net.sf.hibernate.mapping.UniqueKey;
import net.sf.hibernate.tool.hbm2ddl.ColumnMetadata;
import net.sf.hibernate.tool.hbm2ddl.DatabaseMetadata;
import net.sf.hibernate.tool.hbm2ddl.TableMetadata;
import net.sf.hibernate.type.Type;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.orm.hibernate.LocalSessionFactoryBean;

import soldelix.openshop.hibernate.validation.exception.DatabaseColumnMissingException;
import soldelix.openshop.hibernate.validation.exception.DatabaseForeignKeyMissingException;
import soldelix.openshop.hibernate.validation.exception.MappingNullableException;
import soldelix.openshop.hibernate.validation.exception.MappingTypeException;
import soldelix.openshop.hibernate.validation.exception.MissingPropertyException;
import soldelix.openshop.hibernate.validation.helper.HbmDbHelper;
import soldelix.openshop.hibernate.validation.logging.HbmDbLogger;
import soldelix.openshop.hibernate.validation.logging.HbmDbMessage;
import soldelix.openshop.hibernate.validation.parser.HibernateCfgParser;

/**
 * Validates hibernate mappings against the database.
 * 
 * Typical usage:
 * 
 * HbmDbValidator.setHibernateProperties(Properties);
 * HbmDbValidator.setMappingResources(String[]);
 * HbmDbValidator.setPath(Resource);
 * HbmDbValidator.setDdlOutputFile(String);
 * HbmDbValidator.setCreateTableDDL(boolean);
 * HbmDbValidator.setAddColumnDDL(boolean);
 * 
 * createTableDDL = {true, false}
 * 		- creates a create table statement for every missing table.
 * 
 * addColumnDDL = {true, false}
 * 		- creates alter statements for existing tables with missing columns
 * 		  or foreign keys.
 */
public class HbmDbValidator implements InitializingBean {

    /**
     * Commons logging
     */
    private static final Log log = LogFactory.getLog(HbmDbValidator.class);

    /**
     * logs detected hbm/database-mappings
     */
    private HbmDbLogger hbmdbLogger = new HbmDbLogger();

    /**
     * location of the hibernate configuration file
     */
    private static final String HIBERNATE_CFG_XML = "/hibernate.cfg.xml";

    private String hibernateCfgXML = HIBERNATE_CFG_XML;

    /**
     * location of the ddl output file
     */
    private static final String DDL_OUTPUT_FILE = "./logs/alter_schema_ddl.sql";
    private String ddlOutputFile = DDL_OUTPUT_FILE;

    private final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * configuration of the hibernate mapping files
     */
    private Configuration config = null;

    /**
     * dialect of the hibernate configuration
     */
    private Dialect dialect = null;

    /**
     * mapping object for hibernate ddl creation and update methods. It reads
     * the config field at call time, so it works although config is still
     * null when it is created.
     */
    private Mapping mapping = new Mapping() {
        public Type getIdentifierType(Class persistentClass) throws MappingException {
            return config.getClassMapping(persistentClass).getIdentifier().getType();
        }

        public String getIdentifierPropertyName(Class persistentClass) throws MappingException {
            return config.getClassMapping(persistentClass).getIdentifierProperty().getName();
        }

        public Type getPropertyType(Class persistentClass, String propertyName) throws MappingException {
            return config.getClassMapping(persistentClass).getProperty(propertyName).getType();
        }
    };

    /**
     * second parser of the mapping resources, provides the mapping file names
     * and classes for each table.
     */
    private HibernateCfgParser configParser = null;

    /**
     * map with table names as key and the hibernate table as value.
     */
    private Map tableMap = new HashMap();

    /**
     * map with table names as key and a column map as value.
     */
    private Map tableColumnMap = new HashMap();

    /**
     * map with column names as key and the hibernate column as value.
     */
    private Map columnMap = null;

    /**
     * buffer with ddl statements to write to a file.
     */
    private StringBuffer ddlBuffer = new StringBuffer();

    /**
     * map of tables whose ddl statements have already been generated.
     */
    private Map ddlExists = new HashMap();
    
    /**
     * array of hbm mapping files
     */
    private String[] mappingResources = null;

    /**
     * properties for hibernates {@link LocalSessionFactoryBean}
     */
    private Properties hibernateProperties = null;

    /**
     * properties for hibernates {@link LocalSessionFactoryBean}
     */
    private TransactionManager jtaTransactionManager = null;

    /**
     * properties for hibernates {@link LocalSessionFactoryBean}
     */
    private DataSource dataSource = null;

    private SessionFactory sessionFactory = null;

    /**
     * if <code>true</code> for every missing table a ddl create statement will
     * be added to the ddl buffer.
     */
    private boolean createTableDDL = false;

    /**
     * if <code>true</code> for every table with missing columns or foreign
     * keys the ddl alter statements will be added to the ddl buffer.
     */
    private boolean addColumnDDL = false;

    private boolean alterTypeDDL = false;

    private boolean alterNullableDDL = false;

    /**
     * base directory of the ddl output file
     */
    private Resource path;
    
    /**
     * separator appended to each generated ddl statement
     */
    private String ddlSeparator = ";";
    
    /**
     * prepares parsing of a hibernate configuration file to retrieve the stored
     * mapping files and a {@link net.sf.hibernate.SessionFactory} configuration
     */
    public void afterPropertiesSet() throws Exception {

        /*
         * Check for valid values
         */
        if (hibernateProperties == null && hibernateCfgXML == null) { throw new MissingPropertyException(
            "Property [hibernateProperties] is missing."); }

        if (mappingResources == null && hibernateCfgXML == null) { throw new MissingPropertyException(
            "Property [mappingResources] is missing."); }

        /*
         * If properties and mapping resources are given, the hibernate config
         * is created by spring.
         */
        if (hibernateProperties != null && mappingResources != null) {

            if (log.isDebugEnabled()) {
                log.debug("Build LocalSessionFactoryBean.");
            }
            log.info("Build LocalSessionFactoryBean.");
            log.info("data source: " + dataSource);
            
            /*
             * retrieve {@link SessionFactory} and extract configuration
             */
            LocalSessionFactoryBean factoryBean = new LocalSessionFactoryBean();
            factoryBean.setHibernateProperties(hibernateProperties);
            factoryBean.setMappingResources(mappingResources);
            if (jtaTransactionManager != null) {
                factoryBean.setJtaTransactionManager(jtaTransactionManager);
            }
            if (dataSource != null) {
                factoryBean.setDataSource(dataSource);
            }
            // Builds the session factory; the configuration is available only after this call.
            factoryBean.afterPropertiesSet();
            config = factoryBean.getConfiguration();
            sessionFactory = (SessionFactory) factoryBean.getObject();
            log.info("factory configuration: " + config);
            if (log.isDebugEnabled()) {
                log.debug("Building LocalSessionFactoryBean successful.");
            }
            log.info("Building LocalSessionFactoryBean successful.");
        }

        if (config == null) {

            if (log.isDebugEnabled()) {
                log.debug("Try to create a new hibernate configuration.");
            }
            config = new Configuration().configure(hibernateCfgXML);
            // Building the session factory compiles the mappings, which wires foreign keys
            // to their referenced tables, as the Spring path gets it from its factory bean.
            sessionFactory = config.buildSessionFactory();
            if (log.isDebugEnabled()) {
                log.debug("Creating a hibernate configuration successful.");
            }
        }

        /*
         * a second parser is always needed to retrieve the mapping files and
         * used tables and/or classes.
         */
        if (mappingResources != null) {

            if (log.isDebugEnabled()) {
                log.debug("Do second parsing of hibernate mapping resources.");
            }

            configParser = new HibernateCfgParser().configure(mappingResources);

            if (log.isDebugEnabled()) {
                log.debug("Second parsing of hibernate mapping completed.");
            }
        }

        // Without mapping resources, the parser reads the same configuration file as Hibernate.
        if (configParser == null) {
            if (log.isDebugEnabled()) {
                log.debug("Do second parsing of hibernate mapping resources.");
            }

            configParser = new HibernateCfgParser().configure(hibernateCfgXML);

            if (log.isDebugEnabled()) {
                log.debug("Second parsing of hibernate mapping completed.");
            }
        }

        // The dialect must be set before the comparison, since type checks and statement
        // generation use it.
        this.dialect = Dialect.getDialect(config.getProperties());

        /*
         * creates two maps with a table name as a key for the tableColumnMap
         * and the third level column name as a key for the columnMap
         */
        createTableColumnMap();

        /*
         * compares all given mapping files with the meta data of a given
         * database.
         */
        compareDBSchemaWithHbmFiles();

    }

    /**
     * Creates the maps containing all mapped tables and columns with the
     * hibernate Table and Column object as value. The keys are the table name
     * for the tableMap, and the column name for the columnMap.
     * 
     * @return tableColumnMap with tables and columns
     */
    private Map createTableColumnMap() {

        if (log.isDebugEnabled()) {
            log.debug("Creating table column map.");
        }

        Iterator classIter = config.getClassMappings();

        while (classIter.hasNext()) {

            PersistentClass persistentClass = (PersistentClass) classIter.next();
            // Every table in the class's closure is stored under its own name. Classes sharing a
            // table replace each other's entries.
            String tableName = persistentClass.getRootTable().getName();
            if (log.isDebugEnabled()) {
                log.debug("Persistent class: " + persistentClass.getClass() + ".");
                log.debug("Persistent table name: " + tableName + ".");
            }

            Iterator tableIter = persistentClass.getTableClosureIterator();
            while (tableIter.hasNext()) {

                // A fresh column map per table, so the maps of different tables never share
                // entries.
                columnMap = new HashMap();
                Table table = (Table) tableIter.next();
                tableName = table.getName();
                tableMap.put(tableName, table);

                Iterator columnIter = table.getColumnIterator();
                while (columnIter.hasNext()) {
                    Column column = (Column) columnIter.next();
                    columnMap.put(column.getName(), column);
                    if (log.isDebugEnabled()) {
                        log.debug("column has been put into the columnMap with the key: " + column.getName());
                    }
                }
                tableColumnMap.put(tableName, columnMap);
                if (log.isDebugEnabled()) {
                    log.debug("columnMap has been put into the tableColumnMap with the key: " + tableName);
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Table column map created correctly.");
        }

        return tableColumnMap;
    }

    /**
     * Compares the existing hibernate mappings and its column with the existing
     * database meta data via hibernate database connection.
     * 
     * @throws HibernateException
     * @throws SQLException
     */
    private void compareDBSchemaWithHbmFiles() throws HibernateException, SQLException {

        if (log.isDebugEnabled()) {
            log.debug("Compare database schema with hbm mapping files.");
        }

        HbmDbMessage errorHbmDbMessage = null;
        Session session = null;
        Connection connection = null;
        ConnectionProvider connectionProvider = null;

        try {

            try {
                // Hibernate's own connection provider is tried first. If building it fails, the
                // connection comes from a session of the session factory.
                connectionProvider = ConnectionProviderFactory.newConnectionProvider(config.getProperties());
                connection = connectionProvider.getConnection();
            } catch (HibernateException e) {

                session = sessionFactory.openSession();
                connection = session.connection();
            }

            if (connection == null) { throw new HibernateException("No connection to a database available."); }

            log.info("DB URL: " +connection.getMetaData().getURL());
            log.info("DB USER: " +connection.getMetaData().getUserName());

            // All tables of every catalog and schema are listed, for logging only.
            ResultSet rs = connection.getMetaData().getTables(
                null, 
                null, 
                null, 
                new String[]{"TABLE"});
            
            while(rs.next()) {
                log.info("Available DB Table: " + rs.getString("TABLE_NAME"));
            }
            
            DatabaseMetadata metaDb = new DatabaseMetadata(connection, dialect);

            /*
             * compare the existing hibernate table and column mappings with
             * existing database schema and do logging or dynamic ddl creation
             */
            Set tableSet = tableColumnMap.keySet();
            Iterator tableIter = tableSet.iterator();
            // Declared outside the try so the catch below can name the column that failed.
            String columnName = null;

            Map tableResourceMap = configParser.getTableResourceMap();
            Map tableClassMap = configParser.getTableClassMap();

            while (tableIter.hasNext()) {

                String tableName = (String) tableIter.next();
                // Resource and class are null for a table the second parser did not report.
                String hbmResource = (String) tableResourceMap.get(tableName);
                String hbmClass = (String) tableClassMap.get(tableName);
                errorHbmDbMessage = new HbmDbMessage(hbmResource);
                errorHbmDbMessage.setClassName(hbmClass);
                errorHbmDbMessage.setTableName(tableName);

                Table table = (Table) tableMap.get(tableName);

                if (metaDb.isTable(tableName)) {

                    if (log.isDebugEnabled()) {
                        log.debug("table [" + tableName + "] -> table exists in the database");
                    }

                    TableMetadata tableMeta = metaDb.getTableMetadata(tableName, null, null);

                    try {
                        // A missing foreign key adds each of its messages at table level and
                        // queues alter statements for the table.
                        HbmDbHelper.foreignKeyConstraintAgreeWithHbm(tableMeta, table);
                    } catch (DatabaseForeignKeyMissingException dfkme) {

                        Iterator iter = dfkme.getMessageIterator();
                        while (iter.hasNext()) {
                            errorHbmDbMessage.addMessage(null, (String) iter.next());
                        }

                        createDDLToBuffer(table, metaDb);
                    }

                    Map columnMap = (Map) tableColumnMap.get(tableName);
                    Set columnSet = columnMap.keySet();
                    Iterator columnIter = columnSet.iterator();

                    while (columnIter.hasNext()) {
                        try {
                            columnName = (String) columnIter.next();
                            Column columnHbm = (Column) columnMap.get(columnName);

                            ColumnMetadata columnDb = tableMeta.getColumnMetadata(columnName);

                            if (columnDb != null) {
                                if (log.isDebugEnabled()) {
                                    log.debug("database table column name: " + columnDb.getName());
                                    log.debug("column [" + columnName + "] exists in the table");
                                }
                            } else {

                                // The column has no database metadata, so the nullable and type
                                // checks are skipped by throwing. The miss is then recorded under
                                // this column name below.
                                createDDLToBuffer(table, metaDb);
                                throw new DatabaseColumnMissingException("doesn't exist in the table");
                            }

                            try {
                                HbmDbHelper.columnNullableAgreeWithHbm(columnDb, columnHbm);
                            } catch (MappingNullableException mne) {
                                errorHbmDbMessage.addMessage(columnName, mne.getMessage());
                            }

                            try {
                                HbmDbHelper.columnTypeAgreeWithHbm(columnDb, columnHbm, dialect, mapping);
                            } catch (MappingTypeException mte) {
                                errorHbmDbMessage.addMessage(columnName, mte.getMessage());
                            }

                        } catch (DatabaseColumnMissingException dcme) {
                            errorHbmDbMessage.addMessage(columnName, dcme.getMessage());
                        }
                    }
                } else {
                    // Only a create statement is possible here, and it is written only when
                    // createTableDDL is set.
                    createDDLToBuffer(table); // creates a create table
                    // statement
                    errorHbmDbMessage.addMessage(null, "table does not exist in the database");
                }

                /*
                 * only tables with detected mismatches are logged
                 */
                if (errorHbmDbMessage.containMessages()) {
                    hbmdbLogger.severe(errorHbmDbMessage);
                }
            }
        } catch (SQLException sqle) {
            log.error(sqle.getMessage(), sqle);
        } catch (HibernateException he) {
            log.error(he.getMessage(), he);
        } finally {

            // write the buffered ddl statements to a file
            if (!printDDLBufferToFile()) {
                log.error("couldn't write to ddl file [" + ddlOutputFile + "]");
            }

            if (connection != null) {
                connection.close();
            }
            if (connectionProvider != null) {
                connectionProvider.close();
            }
            if (session != null) {
                session.close();
            }
            // The session factory is closed here, so the validation runs once per instance. The
            // maps and buffers are never cleared either.
            if (sessionFactory != null) {
                sessionFactory.close();
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Compare database schema with hbm files proceeded correctly");
        }
    }

    /**
     * generates the statements for creating a given table and stores the
     * statements into the string buffer.
     * 
     * @param table
     */
    private void createDDLToBuffer(Table table) {
        createDDLToBuffer(table, null);
    }

    /**
     * generates the statements for creating or altering a given table and
     * stores the statements into the string buffer.
     * 
     * @param table
     * @param dbMeta
     */
    private void createDDLToBuffer(Table table, DatabaseMetadata dbMeta) {

        // Returns early only if this table was seen before and some recorded entry holds the same
        // metadata object, null included. Every call in one run passes the same metaDb, so a table
        // reached through a foreign-key mismatch and several missing columns gets its statements
        // only once. The recorded value is overwritten on each call that gets past this check.
        if (ddlExists.containsKey(table) && ddlExists.containsValue(dbMeta)) { return; }

        ddlExists.put(table, dbMeta);
        try {

            if (dbMeta != null) {

                if (addColumnDDL) {

                    // Delimiters are returned as tokens, so each pass takes one statement, then
                    // its ';', then ends the line. This needs every statement to end with ';' and
                    // hold none inside; an odd token count makes the second nextToken throw
                    // NoSuchElementException. The split is on a literal ';', not on ddlSeparator.
                    StringTokenizer ddlToken = 
                        new StringTokenizer(generateSchemaUpdateScript(table, dbMeta).toString(), ";", true);

                    while (ddlToken.hasMoreTokens()) {
                        ddlBuffer.append(ddlToken.nextToken());
                        ddlBuffer.append(ddlToken.nextToken());
                        ddlBuffer.append(LINE_SEPARATOR);
                    }
                }
            } else if (createTableDDL) {
                // Only create statements are reformatted; update statements go in as generated.
                ddlBuffer.append(formatDDL(generateSchemaCreationScript(table).toString(), ddlSeparator));
            }

        } catch (HibernateException he) {
            he.printStackTrace();
        }
    }

    /**
     * Generates the create statements of a table, its unique keys, indexes
     * and foreign keys.
     * @param table
     * @return the statements, each followed by the ddl separator
     * @throws HibernateException
     */
    public StringBuffer generateSchemaCreationScript(Table table) 
        throws HibernateException {
        
        StringBuffer script = new StringBuffer();
        
        script.append(table.sqlCreateString(dialect, mapping, null));
        script.append(ddlSeparator);

        // Unique keys get their own statements only when the dialect cannot declare them inline.
        if (!dialect.supportsUnique()) {
            Iterator subIter = table.getUniqueKeyIterator();

            while (subIter.hasNext()) {
                UniqueKey uk = (UniqueKey) subIter.next();
                script.append(uk.sqlCreateString(dialect, mapping, null));
                script.append(ddlSeparator);
            }
        }

        Iterator subIter = table.getIndexIterator();
        while (subIter.hasNext()) {
            Index index = (Index) subIter.next();
            script.append(index.sqlCreateString(dialect, mapping, null));
            script.append(ddlSeparator);
        }

        // Foreign keys come after the table and its indexes and are emitted only when the dialect
        // supports alter table.
        if (dialect.hasAlterTable()) {
            subIter = table.getForeignKeyIterator();
            while (subIter.hasNext()) {
                ForeignKey fk = (ForeignKey) subIter.next();
                script.append(fk.sqlCreateString(dialect, mapping, null));
                script.append(ddlSeparator);
            }
        }
        
        return script;
    }
    
    /**
     * Generates the statements that update a table to its mapping, including
     * missing foreign keys.
     * @param table
     * @param databaseMetadata
     * @return the statements, each followed by the ddl separator
     * @throws HibernateException
     */
    public StringBuffer generateSchemaUpdateScript(Table table, DatabaseMetadata databaseMetadata) 
        throws HibernateException {
        
        StringBuffer script = new StringBuffer();
        
        TableMetadata tableInfo = databaseMetadata.getTableMetadata(table.getName(), null, null);

        // With no table metadata, a full create statement is emitted instead of alter statements.
        if (tableInfo == null) {
            script.append(table.sqlCreateString(dialect, mapping, null));
            script.append(ddlSeparator);
        } else {
            Iterator subIter = table.sqlAlterStrings(dialect, mapping, tableInfo, null);
            while (subIter.hasNext()) {
                script.append(subIter.next());
                script.append(ddlSeparator);
            }
        }

        if (dialect.hasAlterTable()) {
            Iterator subIter = table.getForeignKeyIterator();
            while (subIter.hasNext()) {
                ForeignKey fk = (ForeignKey) subIter.next();
                // The key is created when the table is absent, or when no foreign key of that name
                // exists. Under MySQL an index carrying the key's name also counts as the key
                // existing.
                boolean create = tableInfo == null
                            || (tableInfo.getForeignKeyMetadata(fk.getName()) == null && (!(dialect instanceof MySQLDialect) || tableInfo
                                    .getIndexMetadata(fk.getName()) == null));
                if (create) {
                    script.append(fk.sqlCreateString(dialect, mapping, null));
                    script.append(ddlSeparator);
                }
            }
        }
        
        return script;
    }
    
    /**
     * Formats the ddl create statements for easier reading within the ddl
     * file.
     * 
     * @param ddlStrings ddl create statements as string
     * @param delim delimiter of ddl create statements
     * @return readable ddl create statements
     */
    private StringBuffer formatDDL(final String ddlStrings, final String delim) {

        StringBuffer ddlReadableBuffer = new StringBuffer();

        // The delimiter is split per character, so every character of ddlSeparator ends a
        // statement.
        StringTokenizer stmtTokens = new StringTokenizer(ddlStrings, delim);

        while (stmtTokens.hasMoreTokens()) {
            /*
             * ugly algorithm, but should do the job ;)
             */
            String ddl = stmtTokens.nextToken();

            // The head runs up to and including the first '(' and the tail starts at the last ')'.
            // For "create table T (id integer not null, name varchar(20), primary key (id))" the
            // head is "create table T (", the tail is ")", and each body token ending with ','
            // starts a new tab-indented line. A statement without a ')' after its '(' makes
            // substring throw.
            int headIndex = ddl.indexOf('(') + 1;
            int tailIndex = ddl.lastIndexOf(')');

            String head = ddl.substring(0, headIndex);
            String body = ddl.substring(headIndex, tailIndex);
            String tail = ddl.substring(tailIndex, ddl.length());

            StringTokenizer tokenizer = new StringTokenizer(body, " ");

            ddlReadableBuffer.append(head);
            ddlReadableBuffer.append(LINE_SEPARATOR);

            if (tokenizer.hasMoreTokens()) {
                ddlReadableBuffer.append("\t");
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    ddlReadableBuffer.append(token);
                    ddlReadableBuffer.append(" ");
                    if (token.endsWith(",")) {
                        ddlReadableBuffer.append(LINE_SEPARATOR);
                        ddlReadableBuffer.append("\t");
                    }
                }
            }

            ddlReadableBuffer.append(LINE_SEPARATOR);
            ddlReadableBuffer.append(tail);
            ddlReadableBuffer.append(delim);
            ddlReadableBuffer.append(LINE_SEPARATOR);
        }
        return ddlReadableBuffer;
    }

    /**
     * @return <code>true</code> if print has been successful, otherwise
     *         <code>false</code>
     */
    private boolean printDDLBufferToFile() {

        try {
            String absoluteDeployPath = path.getFile().toString();
            // "/opt/app" and "./logs/alter_schema_ddl.sql" give
            // "/opt/app/./logs/alter_schema_ddl.sql".
            String absolutePath = absoluteDeployPath + File.separator + ddlOutputFile;
            File file = new File(absolutePath);
            // The path must contain '/'; without one, lastIndexOf returns -1 and substring throws.
            String filepath = absolutePath.substring(0, absolutePath.lastIndexOf('/'));

            // mkdirs returns false when the directory already exists, so only a new directory is
            // logged.
            if (new File(filepath).mkdirs()) {
                log.info("Created new dir [" + filepath + "]");
            }

            /*
             * If there is something to write write it to file otherwise delete
             * existing file, if there is any.
             */
            if (ddlBuffer.length() > 0) {
                // FileWriter overwrites the file instead of appending to it.
                FileWriter writer = new FileWriter(file);
                BufferedWriter bw = new BufferedWriter(writer);
                try {
                    bw.write(ddlBuffer.toString());
                    bw.flush();
                } finally {
                    bw.close();
                }
            } else {
                if (file.exists()) {
                    if (file.delete()) {
                        log.info("File [" + file.getAbsolutePath() + "] has been deleted because "
                                + "ddl statement buffer was empty.");
                    }
                }
            }

        } catch (IOException ioe) {
            // The caller logs the failure with the output path.
            return false;
        }
        return true;
    }

    /*
     * Setter
     */
    public void setHibernateCfgXML(String hibernateCfgXML) {
        // The name is resolved from the classpath root: "hibernate.cfg.xml" becomes
        // "/hibernate.cfg.xml". Pass it without a leading '/'.
        this.hibernateCfgXML = "/" + hibernateCfgXML;
    }

    public void setDdlOutputFile(String ddlOutputFile) {
        // "logs/x.sql" becomes "./logs/x.sql", which is then appended to the path.
        this.ddlOutputFile = "./" + ddlOutputFile;
    }

    public void setMappingResources(String[] mappingResources) {
        this.mappingResources = mappingResources;
    }

    public void setHibernateProperties(Properties hibernateProperties) {
        this.hibernateProperties = hibernateProperties;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * @param jtaTransactionManager
     *            the jtaTransactionManager to set
     */
    public void setJtaTransactionManager(TransactionManager jtaTransactionManager) {
        this.jtaTransactionManager = jtaTransactionManager;
    }

    public void setCreateTableDDL(boolean createTableDDL) {
        this.createTableDDL = createTableDDL;
    }

    public void setAddColumnDDL(boolean addColumnDDL) {
        this.addColumnDDL = addColumnDDL;
    }

    public void setAlterTypeDDL(boolean alterTypeDDL) {
        this.alterTypeDDL = alterTypeDDL;
    }

    public void setAlterNullableDDL(boolean alterNullableDDL) {
        this.alterNullableDDL = alterNullableDDL;
    }

    public void setPath(Resource path) {
        this.path = path;
    }

    public static void main(String[] args) {

        // Creating the context runs afterPropertiesSet of the beans it declares, which is where
        // validation happens.
        new ClassPathXmlApplicationContext("applicationContext.xml");
    }
}
