/*
 * Signals task failure. Task.run stores this exception's code as the result code.
 */
package unnamed;

public class TaskFailedException extends TaskException {

    public TaskFailedException(int code) {
        super(code);
    }
}
