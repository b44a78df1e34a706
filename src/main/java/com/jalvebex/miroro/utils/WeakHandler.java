package com.jalvebex.miroro.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A {@link Handler} wrapper that holds only weak references to its execution objects.
 * Is useful for execution objects that have a lifecycle. If the object dies - no need to additionally
 * remove any posts for it.
 */
//避免handler造成的内存泄露
public class WeakHandler {
    // Callbacks are stored in a doubly-linked list to
    // easy insert/remove operations from "middle".
    // This is a very light-weight linked implementation for Runnable holding.
    // The class exposes a subset of the public methods of Handler.
    private Lock lock = new ReentrantLock();

    /**
     * Sentinel head of the list. Nodes after it are the only strong references to posted
     * runnables, and each stays linked until its wrapper runs or it is removed.
     */
    @VisibleForTesting
    final ChainedRef chainHead = new ChainedRef(lock, null);

    // Hard reference to Callback. We need to keep callback in memory
    private final Handler.Callback callback;
    /**
     * Receives only WeakRunnable wrappers and messages, never the caller's Runnable directly.
     */
    private final ExecHandler execHandler;

    public WeakHandler() {
        this.callback = null;
        this.execHandler = new ExecHandler();
    }

    /**
     * The callback is held strongly here but only weakly by execHandler, so it lives as long as
     * this WeakHandler. With a null callback, sent messages are dropped.
     */
    public WeakHandler(@Nullable Handler.Callback callback) {
        this.callback = callback;  // Hard referencing body
        this.execHandler = new ExecHandler(new WeakReference<Handler.Callback>(callback));
    }

    public WeakHandler(@NonNull Looper looper) {
        this.callback = null;
        this.execHandler = new ExecHandler(looper);
    }

    public WeakHandler(@NonNull Looper looper, @NonNull Handler.Callback callback) {
        this.callback = callback;
        this.execHandler = new ExecHandler(looper, new WeakReference<Handler.Callback>(callback));
    }

    /**
     * Causes the Runnable r to be added to the message queue.
     * The runnable will be run on the thread to which this handler is
     * attached.
     *
     * @param r The Runnable that will be executed.
     * @return Returns true if the Runnable was successfully placed in to the
     * message queue.  Returns false on failure, usually because the
     * looper processing the message queue is exiting.
     */
    public final boolean post(@NonNull Runnable r) {
        // The runnable stays reachable through the chain while this WeakHandler is reachable. Once
        // both are collected, the queued wrapper finds nothing and does nothing.
        return execHandler.post(wrapRunnable(r));
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run
     * after the specified amount of time elapses.
     * The runnable will be run on the thread to which this handler
     * is attached.
     *
     * @param r             The Runnable that will be executed.
     * @param delayMillis   The delay (in milliseconds) until the Runnable
     *                      will be executed.
     * @return Returns true if the Runnable was successfully placed in to the
     * message queue.  Returns false on failure, usually because the
     * looper processing the message queue is exiting.  Note that a
     * result of true does not mean the Runnable will be processed -- if
     * the looper is quit before the delivery time of the message
     * occurs then the message will be dropped.
     */
    public final boolean postDelayed(Runnable r, long delayMillis) {
        return execHandler.postDelayed(wrapRunnable(r), delayMillis);
    }

    /**
     * Remove any pending posts of Runnable r that are in the message queue.
     */
    public final void removeCallbacks(Runnable r) {
        // Matching is by identity and stops at the first hit. If the same Runnable was posted
        // twice, one call cancels only one of the posts. If nothing matches, the queue is not
        // touched.
        WeakRunnable runnable = chainHead.removeRunnable(r);
        if (runnable != null) {
            execHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Pushes a message onto the end of the message queue after all pending messages
     * before the current time. It will be received in callback.
     *
     * @param msg Message to push to message queue.
     * @return Returns true if the message was successfully placed in to the
     * message queue.  Returns false on failure, usually because the
     * looper processing the message queue is exiting.
     */
    public final boolean sendMessage(Message msg) {
        // Messages bypass the chain; they reach the callback through its weak reference in
        // ExecHandler.
        return execHandler.sendMessage(msg);
    }

    /**
     * Sends a Message containing only the what value.
     *
     * @param what the message identifier.
     * @return Returns true if the message was successfully placed in to the
     * message queue.  Returns false on failure, usually because the
     * looper processing the message queue is exiting.
     */
    public final boolean sendEmptyMessage(int what) {
        return execHandler.sendEmptyMessage(what);
    }

    /**
     * Sends a Message containing only the what value, to be delivered
     * after the specified amount of time elapses.
     *
     * @param what        the message identifier.
     * @param delayMillis The delay (in milliseconds) until the message
     *                    will be delivered.
     * @return Returns true if the message was successfully placed in to the
     * message queue.  Returns false on failure, usually because the
     * looper processing the message queue is exiting.  Note that a
     * result of true does not mean the message will be processed -- if
     * the looper is quit before the delivery time of the message
     * occurs then the message will be dropped.
     */
    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return execHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * Pushes a message onto the end of the message queue after all pending messages
     * before the current time. It will be received in callback, after the specified
     * amount of time elapses.
     *
     * @param msg         Message to push to message queue.
     * @param delayMillis The delay (in milliseconds) until the message
     *                    will be delivered.
     * @return Returns true if the message was successfully placed in to the
     * message queue.  Returns false on failure, usually because the
     * looper processing the message queue is exiting.  Note that a
     * result of true does not mean the message will be processed -- if
     * the looper is quit before the delivery time of the message
     * occurs then the message will be dropped.
     */
    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return execHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Remove any pending posts of messages with code 'what' that are in the
     * message queue.
     */
    public final void removeMessages(int what) {
        execHandler.removeMessages(what);
    }

    /**
     * Remove any pending posts of callbacks and sent messages whose
     * obj is 'token'.  If token is null, all callbacks and messages
     * will be removed.
     */
    public final void removeCallbacksAndMessages(Object token) {
        execHandler.removeCallbacksAndMessages(token);
    }

    /**
     * Check if there are any pending posts of messages with code 'what' in
     * the message queue.
     */
    public final boolean hasMessages(int what) {
        return execHandler.hasMessages(what);
    }

    /**
     * Returns a new {@link Message Message} from the global message pool.
     */
    public final Message obtainMessage(int what) {
        return execHandler.obtainMessage(what);
    }

    /**
     * 任何用户提供的runnable首先包装在WeakRunnable,插入链表,然后把它传递给执行处理程序。
     */
    private WeakRunnable wrapRunnable(@NonNull Runnable r) {
        // The @NonNull annotation is not enforced at runtime, so null is rejected here before a
        // node is linked.
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        // The node is linked before the wrapper is queued, so the runnable is already held
        // strongly when the queue can run it.
        ChainedRef hardRef = new ChainedRef(lock, r);
        chainHead.insert(hardRef);
        return hardRef.weakRunnable;
    }

    /**
     * Holds both the runnable and its node weakly, so a pending message keeps neither alive.
     */
    static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<ChainedRef> chainedRef;

        WeakRunnable(WeakReference<Runnable> runnable, WeakReference<ChainedRef> chained) {
            this.runnableRef = runnable;
            this.chainedRef = chained;
        }

        @Override
        public void run() {
            Runnable runnable = runnableRef.get();
            ChainedRef reference = chainedRef.get();
            // The node is unlinked before running, so it is gone even if the runnable throws or
            // posts itself again.
            if (reference != null) {
                // Unlink from the chain so it can be garbage collected
                reference.remove();
            }

            // Null here means the runnable was collected along with its chain, so nothing runs.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * 表示链表
     */
    static class ChainedRef {
        @Nullable
        ChainedRef next;
        @Nullable
        ChainedRef previous;
        @NonNull
        final Runnable runnable;
        @NonNull
        final WeakRunnable weakRunnable;
        @NonNull
        Lock lock;

        public ChainedRef(@NonNull Lock lock,@NonNull Runnable r) {
            this.runnable = r;
            this.lock = lock;
            // One wrapper per node. removeCallbacks relies on this being the same instance that
            // was posted.
            weakRunnable = new WeakRunnable(new WeakReference<>(r), new WeakReference<>(this));
        }

        /**
         * Safe to call twice; an already unlinked node just keeps null links. It returns the
         * wrapper so the caller can pull it from the queue.
         */
        public WeakRunnable remove() {
            lock.lock();
            try {
                if (previous != null) {
                    previous.next = next;
                }
                if (next != null) {
                    next.previous = previous;
                }
                previous = null;
                next = null;
            }finally {
                lock.unlock();
            }
            return weakRunnable;
        }

        /**
         * Inserts directly after this node, so the newest post sits first; O(1).
         */
        public void insert(@NonNull ChainedRef hardRef) {
            lock.lock();
            try {
                if (next != null) {
                    next.previous = hardRef;
                }
                hardRef.next = next;
                next = hardRef;
                hardRef.previous = this;
            }finally {
                lock.unlock();
            }
        }

        /**
         * Linear scan from the head. remove() takes the same lock again, which works because
         * ReentrantLock is reentrant. Null means the runnable already ran, was removed, or was
         * never posted.
         */
        @Nullable
        public WeakRunnable removeRunnable(Runnable r) {
            lock.lock();
            try {
                ChainedRef curr = next;
                while (curr != null) {
                    if (curr.runnable == r) {
                        return curr.remove();
                    }
                    curr = curr.next;
                }
            }finally {
                lock.unlock();
            }
            return null;
        }
    }

    /**
     * 注意，即使强引用的额Handler实例指向了复合的runnable，我们仍然不会对由用户提供的handle进行强引用
     * 这就是为什么此类的私有并且在外部不提供
     */
    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> callbackRef;

        /**
         * Constructors without a Looper bind to the creating thread's Looper, which that thread
         * must have.
         */
        ExecHandler() {
            this.callbackRef = null;
        }

        ExecHandler(WeakReference<Handler.Callback> callback) {
            this.callbackRef = callback;
        }

        ExecHandler(Looper looper) {
            super(looper);
            this.callbackRef = null;
        }

        ExecHandler(Looper looper, WeakReference<Handler.Callback> callback) {
            super(looper);
            this.callbackRef = callback;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // callbackRef is null when no callback was given; then, or once the callback is
            // collected, the message is ignored.
            if (callbackRef != null) {
                Handler.Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }
}
