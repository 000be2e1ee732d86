package soldelix.openshop.hibernate.validation.exception;

/**
 * Checked exception.
 * This exception is thrown when there is a column cited in a hbm file which isn't present
 * in the database.
 */
public class DatabaseColumnMissingException extends Exception {

    /**
     * Checked, unlike the other validation exceptions in this package, so callers must declare or
     * catch it.
     */
    public DatabaseColumnMissingException() {
        super("a column that is defined in the hbm file is missing in the databse.");
    }

    public DatabaseColumnMissingException(String message) {
        super(message);
    }
    
    public DatabaseColumnMissingException(Throwable cause) {
        super(cause);
    }
    
    public DatabaseColumnMissingException(String message, Throwable cause) {
        super(message, cause);
    }
}
