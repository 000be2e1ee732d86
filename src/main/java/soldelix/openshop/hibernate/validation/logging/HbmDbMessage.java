/*
 * Collects validation errors for one mapping resource, grouped by column name, with the class and
 * table it maps, and renders them as an indented text block. Callers add errors with addMessage
 * and check containMessages before logging; toString delegates to getFormattedMessage, so passing
 * the object to HbmDbLogger prints the block.
 */
package soldelix.openshop.hibernate.validation.logging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Message element for displaying errors from a specific resource mapping file.
 */
public class HbmDbMessage {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    /**
     * Counts addMessage calls, not distinct columns: two errors on one column give size 2 and one
     * map entry.
     */
    private int size = 0;
    private String resource = "";
    private String className = "";
    private String tableName = "";
    /**
     * Maps column name to a LinkedList of its errors; as a HashMap it accepts a null name and
     * fixes no column order in the output.
     */
    private Map columnErrorMap = new HashMap();
    
    public HbmDbMessage(String resource) {
        this.resource = resource;
    }
    
    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    
    public int size() {
        return size;
    }
    
    public void addMessage(String columnName, String message) {
        size++;
        LinkedList errorList;
        
        // The first error for a column creates its list; later ones append to the existing list.
        if (columnErrorMap.containsKey(columnName)) {
            errorList = (LinkedList) columnErrorMap.get(columnName);
        } else {
            errorList = new LinkedList();
        }
        errorList.add(message);
        columnErrorMap.put(columnName, errorList);
    }
    
    /**
     * Example: errors a and b on column PRICE yield a column [PRICE] line, then a dash line for a
     * and one for b, each ending with the platform line separator.
     */
    public StringBuffer getFormattedMessage() {
        StringBuffer msgString = new StringBuffer();

        msgString.append("\t");
        msgString.append("<resource file: [");
        msgString.append(resource);
        msgString.append("]>");
        msgString.append(LINE_SEPARATOR);
        msgString.append("\t\t");
        msgString.append("<class name=\"");
        msgString.append(className);
        msgString.append("\" table=\"");
        msgString.append(tableName);
        msgString.append("\">");
        msgString.append(LINE_SEPARATOR);

        Iterator iter = columnErrorMap.keySet().iterator(); 
        while (iter.hasNext()) {
            
            String columnName = (String) iter.next();
            LinkedList errorList = (LinkedList) columnErrorMap.get(columnName);
            
            // Errors filed under a null column name get no header and print directly below the
            // class line.
            if (columnName != null) {
                msgString.append("\t\t\t");
                msgString.append(" ");
                msgString.append("column");
                msgString.append(" ");
                msgString.append("[");
                msgString.append(columnName);
                msgString.append("]");
                msgString.append(LINE_SEPARATOR);
            }

            Iterator errorListIter = errorList.iterator();
            
            while (errorListIter.hasNext()) {
                msgString.append("\t\t\t\t");
                msgString.append("-");
                msgString.append(" ");
                msgString.append(errorListIter.next());
                msgString.append(LINE_SEPARATOR);
            }
        }
        return msgString;
    }
    
    public boolean containMessages() {
        if (this.size>0) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        return this.getFormattedMessage().toString();
    }
}
