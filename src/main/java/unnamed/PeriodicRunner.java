/*
 * Runs the current TimedTask on a Swing timer tick, at most once per tick, and only after schedule
 * has raised the requested count above the completed one. toggleTask starts, stops or swaps the
 * task, activating and deactivating tasks and firing a "Runnable" property change whenever the
 * task object changes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

class PeriodicRunner {
    TimedTask task = null;
    /**
     * Both counts start at -1, so nothing runs until schedule is called with a step of 0 or more.
     */
    int requestedCount = -1;
    int completedCount = -1;

    private final Timer timer = new Timer(1000, this::onTick);
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public PeriodicRunner() {
        timer.start();
    }

    public final void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    private void onTick(ActionEvent actionEvent) {
        if (task == null || completedCount >= requestedCount)
            return;

        SwingUtilities.invokeLater(() -> {
            var t = task;
            // Checked again on the event thread, because the task or the counts may change before
            // this runs; marking the count complete first means one run covers every step
            // requested so far.
            if (completedCount < requestedCount && t != null) {
                completedCount = requestedCount;
                t.execute();
            }
        });
    }

    private void replaceTask(TimedTask newTask) {
        assert SwingUtilities.isEventDispatchThread();
        var oldTask = task;
        task = newTask;
        // Reset so that a step already requested runs the new task on the next tick.
        completedCount = -1;
        if (oldTask != newTask) {
            if (oldTask != null) {
                oldTask.setActive(false);
            }
            if (task != null) {
                task.setActive(true);
            }

            changeSupport.firePropertyChange("Runnable", oldTask, newTask);
        }
    }

    public final boolean isRunning() {
        return task != null;
    }

    // Delay is given in sixtieths of a second.
    public final void setDelay(int frames) {
        // Integer arithmetic: 30 frames give 500 ms, and 1 frame gives 16 ms.
        int delay = frames * 1000 / 60;
        timer.setDelay(delay);
    }


    /** Requests a run for the given step; a tick runs the task once for it. */
    public final void schedule(int step) {
        requestedCount = step;
    }

    /**
     * Passing the current task stops it; passing a different task stops the current one and then
     * starts the new one.
     */
    public final void toggleTask(TimedTask task) {
        assert SwingUtilities.isEventDispatchThread();
        if (this.task != task)
            replaceTask(null);

        if (this.task == null && task != null) {
            replaceTask(task);
        } else {
            replaceTask(null);
        }
    }

}
