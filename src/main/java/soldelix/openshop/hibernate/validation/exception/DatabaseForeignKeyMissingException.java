package soldelix.openshop.hibernate.validation.exception;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runtime exception.
 * This exception is thrown when there is a foreign key cited in a hbm file which isn't present
 * in the database.
 */
public class DatabaseForeignKeyMissingException extends RuntimeException {

    /**
     * Holds one string per addMessage call, in call order; the super message stays fixed, so the
     * details are kept only here.
     */
    LinkedList excList = new LinkedList();
    
    public DatabaseForeignKeyMissingException() {
        super("Foreign key defined in hbm is missing in the database.");
    }

    public DatabaseForeignKeyMissingException(String message) {
        super(message);
    }
    
    public DatabaseForeignKeyMissingException(Throwable cause) {
        super(cause);
    }
    
    public DatabaseForeignKeyMissingException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public void addMessage(String msg) {
        this.excList.add(msg);
    }
    
    /**
     * Yields the collected strings in the order they were added; it is empty if addMessage was
     * never called.
     */
    public Iterator getMessageIterator() {
        return this.excList.iterator();
    }
}
