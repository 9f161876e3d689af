/*
 * A bounded blocking queue whose capacity counts both waiting tasks and tasks being done. A slot
 * frees only when taskFinished is called, not when get2do hands the task out. Producers call put;
 * consumers call get2do and then taskFinished.
 */
package ir.garlelia.util;

import java.util.Vector;

public class MyJobQueue<E> {

    private final Vector<E> tasks;
    private Vector<E> doingTasks = new Vector<>();
    private final int queueSize;

    public MyJobQueue(int size) {
        queueSize = size;
        tasks = new Vector<>(queueSize);
        doingTasks= new Vector<>(queueSize);
    }

    /**
     * Blocks while waiting plus in-progress tasks equal queueSize.
     */
    public synchronized void put(E task) throws InterruptedException {
        while (tasks.size() + doingTasks.size() == queueSize) {
            wait();
        }
        tasks.addElement(task);
        notifyAll();
    }


    public synchronized E taskFinished(E task)  {
        doingTasks.removeElement(task);
        notifyAll();
        return task;
    }

    /**
     * Hands out tasks in FIFO order and blocks while none are waiting.
     */
    public synchronized E get2do() throws InterruptedException {
        while (tasks.size() == 0) {
            wait();
        }
        E task = tasks.firstElement();

        tasks.removeElement(task);//since we do not want to do this job again
        doingTasks.addElement(task);//we will remove it when we are done

        notify();
        return task;
    }
}
