package com.dalravik.video.mixer.mp3.cutter.videocutter.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
* Runs {@link Task}s on a background thread.
* Execution of tasks can be delayed.
* Tasks can only be executed once and can be tagged.
*/
public final class TaskManager {

	public static final Executor executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);
	private static Executor currentExecutor = executor;
	private static final List<Task> activeTasks = new ArrayList<>();
	private static final ThreadLocal<String> currentTag = new ThreadLocal<>();

	private TaskManager() { }

	/**
	 * Queues a runnable on the executor.
	 * @param r to be executed
	 * @param delayMs the delay before running, in milliseconds
	 * @return the future, or null if the executor does not provide one
	 */
	private static Future<?> schedule(Runnable r, long delayMs) {
		Future<?> future = null;
		if (delayMs > 0) {
			// Delays need a ScheduledExecutorService. The default executor is one.
			if (!(currentExecutor instanceof ScheduledExecutorService)) {
				throw new IllegalArgumentException("The executor set does not support scheduling");
			}
			future = ((ScheduledExecutorService)currentExecutor).schedule(r, delayMs, TimeUnit.MILLISECONDS);
		} else if (currentExecutor instanceof ExecutorService) {
			future = ((ExecutorService)currentExecutor).submit(r);
		} else {
			currentExecutor.execute(r);
		}
		return future;
	}

	/**
	 * Executes a task which can be delayed. If a task with the same key is
	 * already queued, this task is not scheduled but waits in the active
	 * task list until that one finishes.
	 * @param task the task to execute
	 */
	public synchronized static void enqueue(Task task) {
		Future<?> future = null;
		// A task whose key matches one already queued is not scheduled. It waits in the active
		// list with queued false until finish picks it up.
		if (task.key == null || !isTagActive(task.key)) {
			task.queued = true;
			future = schedule(task, task.delayMs);
		}
		// Only named or keyed tasks are tracked. Anonymous tasks never enter the list, so finish
		// returns without taking the lock.
		if ((task.name != null || task.key != null) && !task.started.get()) {
			task.future = future;
			getActiveTasks().add(task);
		}
	}

	private static boolean isTagActive(String key) {
		// Only queued tasks count. Tasks still waiting on a key do not block the key.
		int size = activeTasks.size();
		Task task;
		for (int i = 0; i < size; i++) {
			task = activeTasks.get(i);
			if (task.queued && key.equals(task.key)) {
				return true;
			}
		}
		return false;
	}

	static List<Task> getActiveTasks() {
		return activeTasks;
	}

	/**
	 * A runnable that runs once and may carry a name, a delay and a key.
	 */
	public abstract static class Task implements Runnable {

		private String name;
		private long delayMs;
		private String key;
		private AtomicBoolean started = new AtomicBoolean();
		private Future<?> future;
		private long scheduledTime;
		private boolean queued;

		/**
		 * @param name  optional name
		 * @param delayMs the duration to delay
		 * 
		 * @param key  the tag for the task. Tasks with the same key run one after another
		 */
		protected Task(String name, long delayMs, String key) {
			// An empty name or key is stored as null, the same as having none.
			if (!"".equals(name)) {
				this.name = name;
			}
			if (delayMs > 0) {
				this.delayMs = delayMs;
				scheduledTime = System.currentTimeMillis() + delayMs;
			}
			if (!"".equals(key)) {
				this.key = key;
			}
		}

		/**
		 * Runs the method execute once; later calls do nothing.
		 */
		@Override
		public void run() {
			// getAndSet makes a task that is submitted or enqueued twice run only once.
			if (started.getAndSet(true)) {
				return;
			}
			try {
				currentTag.set(key);
				execute();
			} finally {
				finish();
			}
		}

		/**
		 * Runs when execution completes
		 */
		private void finish() {
			if (name == null && key == null) {
				// do nothing
				return;
			}
			currentTag.set(null);
			// Uses the same monitor as the synchronized static enqueue, so all changes to the list
			// are serialized.
			synchronized (TaskManager.class) {
				getActiveTasks().remove(this);
				if (key != null) {
					// The finished task was removed just above, so this returns the earliest
					// waiting task with the same key, in enqueue order.
					Task task = removeTask(key);
					if (task != null) {
						// start the next task waiting on the same key
						if (task.delayMs != 0) {
							// delay it by what is left of this task's scheduled time
							task.delayMs = Math.max(0, scheduledTime - System.currentTimeMillis());
						}
						enqueue(task);
					}
				}
			}
		}

		/**
		 * The method to execute
		 */
		public abstract void execute();
	}

	private static Task removeTask(String key) {
		int size = activeTasks.size();
		for (int i = 0; i < size; i++) {
			if (key.equals(activeTasks.get(i).key)) {
				return activeTasks.remove(i);
			}
		}
		return null;
	}
}
