package core.command;

/**
 * One command for a camera: the device it goes to, its parameter and the command line built for it.
 */
public class CommandRequest {
    public Object device;
    public Object param;
    public String cmd;

    public CommandRequest(Object device, Object param) {
        this.device = device;
        this.param = param;
    }
}
