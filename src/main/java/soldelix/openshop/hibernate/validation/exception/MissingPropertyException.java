package soldelix.openshop.hibernate.validation.exception;

/**
 * Runtime exception.
 * This exception is thrown when a property that the validator needs has not been set.
 */
public class MissingPropertyException extends RuntimeException {

    public MissingPropertyException(String message) {
        super(message);
    }
}
