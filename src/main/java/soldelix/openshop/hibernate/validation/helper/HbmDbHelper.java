package soldelix.openshop.hibernate.validation.helper;

import java.util.Iterator;
import java.util.StringTokenizer;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.dialect.Dialect;
import net.sf.hibernate.engine.Mapping;
import net.sf.hibernate.mapping.Column;
import net.sf.hibernate.mapping.ForeignKey;
import net.sf.hibernate.mapping.Table;
import net.sf.hibernate.tool.hbm2ddl.ColumnMetadata;
import net.sf.hibernate.tool.hbm2ddl.TableMetadata;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import soldelix.openshop.hibernate.validation.exception.DatabaseForeignKeyMissingException;
import soldelix.openshop.hibernate.validation.exception.MappingNullableException;
import soldelix.openshop.hibernate.validation.exception.MappingTypeException;

/**
 * Provides helper methods for checks between Hibernate Mapping and database.
 * <p>
 * Implements checks for:
 * <ul>
 * <li>foreign-keys
 * <li>column size
 * <li>column type
 * <li>column nulls
 * </ul> 
 */
public class HbmDbHelper {

    private static final Log log = LogFactory.getLog(HbmDbHelper.class);
    
    /**
     * Checks if columns from hbm's mapping files agree with the columns in the database.
     * If it finds a column in the mapping that doesn't agree with the database, this method
     * throws a MappingTypeException and doesn't change the database.
     */
    public static boolean columnTypeAgreeWithHbm(ColumnMetadata columnDb, Column columnHbm, Dialect dialect, Mapping mapping) throws MappingTypeException, HibernateException {
        
        // The hbm type may carry a size, e.g. "numeric(19,2)" or "varchar(255)"; the database type
        // name is compared without one.
        String columnHbmType = columnHbm.getSqlType(dialect, mapping);
        String columnDbType = columnDb.getTypeName();
        
        // search for the '(' occurence in hbmType
        int length = columnHbmType.indexOf("(");
        // With no '(' the whole hbm string is the base type name.
        if (length == -1) {
            length = columnHbmType.length();
        }
        String columnHbmOnlyType = columnHbmType.substring(0, length);
        String columnDbOnlyType = columnDbType;

        // compare column sizes primary
        int hbmSize = -1;
        // -1 means the hbm type gave no size or no decimal digits.
        int hbmDigitSize = -1;
        
        int dbSize = columnDb.getColumnSize();
        int dbDigitSize = columnDb.getDecimalDigits();

        StringTokenizer sizeToken = null;
        
        // Because of the +1, start is at least 0, so whether sizes are parsed depends only on a
        // ')' being present. "numeric(19,2)" gives 19 and 2; "varchar(255)" gives 255 and -1. A
        // non-numeric size makes parseInt throw NumberFormatException.
        int start = columnHbmType.indexOf("(") + 1;
        int end = columnHbmType.indexOf(")");
        if (start != -1 && end != -1) {
            sizeToken = new StringTokenizer(columnHbmType.substring(start, end), ",");
            hbmSize = Integer.parseInt(sizeToken.nextToken());
            if (sizeToken.hasMoreTokens()) {
                hbmDigitSize = Integer.parseInt(sizeToken.nextToken());
            }
        }
        
        // validate column type
        if (!columnHbmOnlyType.equalsIgnoreCase(columnDbOnlyType)) {
            // Base names are compared case-insensitively before sizes, so a type mismatch is
            // reported without size details.
            throw new MappingTypeException("hbm file column type [" + columnHbmOnlyType + "] " +
                    "does not correspond with the database column type [" + columnDbOnlyType + "]");
        }
        
        // check if column is modifiable on size - do just logging
        //TODO implement that alter column modify command on modifiable columns.
        if (!(hbmSize<=dbSize)) {
            // Here a larger hbm size is only logged; the full string comparison below still fails
            // on any size difference.
            if (log.isDebugEnabled()) {
                log.debug("Modify [alter column modify] column is not supported right now.");
            }
        }
        
        // The database type gets a size suffix only when the hbm type has one, and decimal digits
        // only when it has a comma. E.g. NUMERIC, size 19, digits 2 becomes "NUMERIC(19,2)" to
        // match "numeric(19,2)".
        if (columnHbmType.indexOf("(") != -1) {
            if (columnHbmType.indexOf(",") == -1) {
                columnDbType += "(" + dbSize + ")";
            } else {
                columnDbType += "(" + dbSize + "," + dbDigitSize + ")";
            }
        }
        
        // validate column type
        if (!columnHbmType.equalsIgnoreCase(columnDbType)) {
            throw new MappingTypeException("The hbm column type [" + columnHbmType 
                        + "] does not correspond with the database column type [" 
                        + columnDbType + "]");
        }
        
        // Every path that reaches this point returns true, so this method never returns false.
        if (columnHbmType.equalsIgnoreCase(columnDbType)) {
            return true;
        }

        return true;
    }
    
    /**
     * Compares the database nullable flag with the hbm setting. Only the exact, case-sensitive
     * values "YES" and "NO" are checked; any other value passes.
     */
    public static boolean columnNullableAgreeWithHbm(ColumnMetadata columnDb, Column columnHbm) throws MappingNullableException {
        
        if (columnDb.getNullable().equals("YES") && (!columnHbm.isNullable())) {
            throw new MappingNullableException("The column is set as not-null=\"true\" in hbm file. That " +
                    "doesn't correspond with the database definition [NULL]");
        }

        if (columnDb.getNullable().equals("NO") && (columnHbm.isNullable())) {
            throw new MappingNullableException("The column is set as not-null=\"false\" in hbm file. That " +
                    "doesn't correspond with the database definition [NOT NULL]");
        }
        
        return true;
    }
    
//  ************************************* FOREIGN-KEY *********************************************
    
    /**
     * Checks for hibernate <i>foreign key constraint</i> names defined in a hbm's file and
     * check if these FK constraints names exist in the database.
     * @param tableMeta is the TableMetadata from database.
     * @param table contains Primary Key, Foreign Keys, Indexes and Unique Keys from a Hibernate Table.
     * @throws DatabaseForeignKeyMissingException in case any foreign key is missing.
     * @return false if all foreign keys exist in database. 
     */
    public static boolean foreignKeyConstraintAgreeWithHbm(TableMetadata tableMeta, Table table) throws DatabaseForeignKeyMissingException {
        // Collects every missing key before throwing, so one exception reports all of them rather
        // than only the first.
        boolean throwException = false;
        
        Iterator iter = table.getForeignKeyIterator();
        DatabaseForeignKeyMissingException dfkme = null;
        
        while (iter.hasNext()) {
            ForeignKey fk = (ForeignKey) iter.next();
            // Keys are matched by constraint name alone in the table metadata.
            if (tableMeta.getForeignKeyMetadata(fk.getName()) == null) {
                if (dfkme==null) {
                    // Created only for the first missing key and reused for the rest; each missing
                    // key adds two messages.
                    dfkme = new DatabaseForeignKeyMissingException();
                }
                dfkme.addMessage("Foreign key constraint [" + fk.getName() + "] is missing in the database.");
                dfkme.addMessage("Referenced class: " + fk.getReferencedClass().toString());
                throwException = true;
            }
            
        }
        
        if (throwException) {
            throw dfkme;
        } else {
            // Always false here; any missing key leaves through the throw above.
            return throwException;
        }
    }
}
