package soldelix.openshop.hibernate.validation.exception;

/**
 * Runtime exception.
 * This RuntimeException is thrown when the column's mapping type defined in a hbm's mapping file
 * doesn't correspond with the column's definition in the database.
 */
public class MappingTypeException extends RuntimeException {

    /**
     * Unchecked; the type check passes its own message naming both compared types instead of using
     * this default.
     */
    public MappingTypeException() {
        super("hbm column mapping type does not correspond with the database column type");
    }

    public MappingTypeException(String message) {
        super(message);
    }
    
    public MappingTypeException(Throwable cause) {
        super(cause);
    }
    
    public MappingTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
