package com.zendatra.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Scheduler for asynchronous tasks
 */
public class TaskScheduler {
    private AsyncTaskWithCallback.TaskCallback callback_;

    private boolean stopped_ = false;

    private PriorityQueue<TaskHolder<?>> q_;
    private List<TaskHolder<?>> active_;
    private int slots_;

    /**
     * Create a new scheduler with two slots
     */
    public TaskScheduler() {
        stopped_ = false;
        q_ = new PriorityQueue<>();
        active_ = new ArrayList<>();
        slots_ = 2;
        createCallback();
    }

    private void createCallback() {
        // One shared callback for every task this scheduler runs. It frees the task's slot and
        // starts the next queued task, so the queue keeps draining without polling.
        callback_ = new AsyncTaskWithCallback.TaskCallback() {
            @Override
            public void onCallback(AsyncTaskWithCallback<?, ?, ?> task, boolean success) {
                // Because a cancelled task reports twice, this can run twice for one task. The
                // second removeTask finds nothing, but scheduleNext still starts another task, so
                // more than two tasks can end up active.
                removeTask(task);
                scheduleNext();
            }
        };
    }

    /**
     * Stop the scheduler
     */
    public void stop() {
        clear();
        stopped_ = true;
    }

    /**
     * start again, running queued tasks in the free slots
     */
    public synchronized void start() {
        stopped_ = false;
        while (isSlotAvailable() && !q_.isEmpty()) {
            scheduleNext();
        }
    }

    private synchronized void clear() {
        q_.clear();
    }

    /**
     * @param task - task to be scheduled asynchronously
     * @param priority - priority to be given to the task (higher number is used first)
     */
    public synchronized <T> void schedule(
            AsyncTaskWithCallback<T, ?, ?> task,
            int priority,
            T... params) {

        addToQueue(new TaskHolder<>(task, priority, params));
    }

    /**
     * @param task - task to be scheduled asynchronously
     * @param priority - priority to be given to the task (higher number is used first)
     */
    public synchronized void schedule(AsyncTaskWithCallback<Void, ?, ?> task, int priority) {
        addToQueue(new TaskHolder<>(task, priority, new Void[0]));
    }

    private void removeTask(AsyncTaskWithCallback<?,?,?> task) {
        // Compares by identity, so the same task object must not be active twice. Returning right
        // after the remove keeps the iterator from failing.
        for (TaskHolder<?> holder : active_) {
            if (holder.task ==  task) {
                active_.remove(holder);
                return;
            }
        }
    }

    /**
     * Starts at most one task per call, so each schedule call fills at most one free slot.
     */
    private synchronized <T> void addToQueue(TaskHolder<T> task) {
        q_.add(task);

        if (isSlotAvailable()) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        if (stopped_) {
            return;
        }

        if (q_.isEmpty()) {
            return;
        }

        TaskHolder<?> holder = q_.remove();

        // The scheduler's callback overwrites any callback the caller set on the task.
        holder.task.callback(callback_);

        active_.add(holder);
        // An AsyncTask instance can execute only once, so rescheduling the same task object throws
        // when it reaches here.
        holder.execute();
    }

    /**
     * @return true if a slot is currently available for a task to be executed
     */
    public synchronized boolean isSlotAvailable() {
        return active_.size() < slots_;
    }

    /**
     * @param type object type of a task
     * @return if a task of this type is existing currently in the queue
     */
    public boolean containsTask(Class<?> type) {
        List<TaskHolder<?>> tasks = new ArrayList<>(q_);
        for (TaskHolder<?> holder : tasks) {
            if (type.isAssignableFrom(holder.task.getClass())) {
                return true;
            }
        }
        return false;
    }

    class TaskHolder<T> implements Comparable {
        public AsyncTaskWithCallback<T, ?, ?> task;
        public Date ts;
        public T[] params;
        public int priority;

        /**
         * Holds the task with additional info to be used in the scheduler queue
         *
         * @param task
         * @param priority
         * @param params
         */
        public TaskHolder(AsyncTaskWithCallback<T, ?, ?> task, int priority, T... params) {
            this.task = task;
            this.params = params;
            this.priority = priority;
            this.ts = new Date();
        }

        public void execute() {
            task.execute(params);
        }

        @SuppressWarnings({"squid:S1210", "unchecked"})
        //S1210 - Not implementing Hashcode
        //Unchecked suppressed  - Does not need T to be the same tas o Comparable
        @Override
        public int compareTo(Object o) {
            if (o instanceof TaskHolder) {
                TaskHolder<?> other = (TaskHolder<?>) o;
                int diff = other.priority - priority;
                if (diff == 0) {
                    return ts.compareTo(other.ts);
                }
                return diff;
            }
            return 0;
        }
    }
}
