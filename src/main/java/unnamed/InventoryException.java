/*
 * Checked exception wrapping a ResultStatus whose message becomes the exception message; the int
 * constructors build that status from a response code and message.
 */
package unnamed;

public class InventoryException extends Exception {
    ResultStatus result;

    public InventoryException(int response, String message) {
        this (new ResultStatus(response, message));
    }

    public InventoryException(int response, String message, 
    		Exception e) {
        this (new ResultStatus(response, message), e);
    }

    public InventoryException(ResultStatus r) {
        // Chains to the two-argument form with no underlying cause.
        this(r, null);
    }

    public InventoryException(ResultStatus r, Exception e) {
        super(r.getMessage(), e);
        result = r;
    }

    public ResultStatus getResult() { return result; }
}
