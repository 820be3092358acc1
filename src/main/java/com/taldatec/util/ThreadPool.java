package com.taldatec.util;

import java.util.LinkedList;

/**
 * A fixed number of worker threads that run the tasks handed to
 * {@link #execute} in turn. Waiters on the pool's monitor are notified
 * whenever the pool becomes idle.
 */
public class ThreadPool {

  private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
  private final Thread[] workers;
  private int busy = 0;
  private boolean stopped = false;

  private ThreadPool(String name, int size) {
    workers = new Thread[size];
    for (int i = 0; i < size; i++) {
      workers[i] = new Thread(new Runnable() {
        public void run() {
          work();
        }
      }, name + "." + i);
      workers[i].setDaemon(true);
      workers[i].start();
    }
  }

  /**
   * Creates a pool and starts its threads.
   * @param name the prefix of the thread names.
   * @param size the number of threads.
   * @return the new pool.
   */
  public static ThreadPool create(String name, int size) {
    return new ThreadPool(name, size);
  }

  public synchronized void execute(Runnable task) {
    tasks.addLast(task);
    notifyAll();
  }

  /**
   * @return true when no task is waiting or running.
   */
  public synchronized boolean isIdle() {
    return tasks.isEmpty() && (busy == 0);
  }

  /**
   * Stops the threads once they have finished their current task.
   */
  public synchronized void stop() {
    stopped = true;
    notifyAll();
  }

  private void work() {
    while (true) {
      Runnable task;
      synchronized (this) {
        while (tasks.isEmpty() && !stopped) {
          try {
            wait();
          }
          catch (InterruptedException iex) {
            return;
          }
        }
        if (stopped) {
          return;
        }
        task = tasks.removeFirst();
        busy++;
      }
      try {
        task.run();
      }
      catch (RuntimeException rex) {
        rex.printStackTrace();
      }
      finally {
        synchronized (this) {
          busy--;
          if (isIdle()) {
            notifyAll();
          }
        }
      }
    }
  }
}
