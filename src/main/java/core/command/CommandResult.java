package core.command;

/**
 * The outcome of a camera command: errCode 0 is success.
 */
public class CommandResult {
    public int errCode;
    public Object device;

    public boolean isSuccess() {
        return errCode == 0;
    }
}
