package sdk.kit.common.base.util;

/**
 * A task with a name, run on its own thread of that name or by TaskRunner.
 */
public abstract class NamedTask implements Runnable {
    protected final String name;

    public NamedTask(String name) {
        this.name = name;
    }

    public abstract void vrun();

    @Override
    public void run() {
        vrun();
    }

    public void start() {
        new Thread(this, name).start();
    }
}
