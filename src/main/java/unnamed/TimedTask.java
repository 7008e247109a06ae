/*
 * Task run by PeriodicRunner; setActive records the flag and then notifies the subclass through
 * onActiveChanged.
 */
package unnamed;

public abstract class TimedTask {

    boolean active;

    public abstract void execute();
    public abstract void onActiveChanged(boolean active);

    final void setActive(boolean newActive) {
        active = newActive;
        onActiveChanged(newActive);
    }
}
