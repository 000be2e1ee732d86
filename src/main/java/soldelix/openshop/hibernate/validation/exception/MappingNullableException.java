package soldelix.openshop.hibernate.validation.exception;

/**
 * Runtime exception.
 * This RuntimeException is thrown when the column's nullable type defined in a hbm's mapping file
 * doesn't correspond with the column's definition in the database.
 */
public class MappingNullableException extends RuntimeException {

    /**
     * Unchecked, so the nullable check can throw it without callers having to declare it.
     */
    public MappingNullableException() {
        super("hbm mapping nullable type does not correspond with the database nullable type");
    }

    public MappingNullableException(String message) {
        super(message);
    }
    
    public MappingNullableException(Throwable cause) {
        super(cause);
    }
    
    public MappingNullableException(String message, Throwable cause) {
        super(message, cause);
    }
}
