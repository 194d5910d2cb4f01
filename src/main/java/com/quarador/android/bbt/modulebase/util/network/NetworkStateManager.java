/*
 * Keeps a process-wide list of network listeners and fans out events from NetworkReceiver to them.
 * Listeners are held by SoftReference, so a listener the app no longer references can be
 * collected; notify and remove passes drop cleared entries as they meet them. Callers add
 * listeners and then call register() to start receiving broadcasts. unregister() detaches the
 * receiver only once the list is empty, so removeListener calls must come first. Every list access
 * synchronizes on the list itself.
 */
package com.quarador.android.bbt.modulebase.util.network;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.quarador.android.bbt.modulebase.base.guard.JumpGuard;
import com.quarador.android.bbt.modulebase.util.ReceiverUtils;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 用于手动管理网络状态
 */
public class NetworkStateManager<T> {
    /**
     * addListener does not check for duplicates, so the same listener can appear more than once.
     * removeListener then takes out only the first match.
     */
    private final LinkedList<SoftReference<T>> listeners = new LinkedList<>();
    /**
     * Created lazily by register(), reused by later register() calls, and set to null by
     * unregister().
     */
    private NetworkReceiver receiver;

    private NetworkStateManager() {
    }

    /**
     * 使用单例进行获取
     */
    public static NetworkStateManager getInstance() {
        // Returned as a raw type, so callers' add and remove calls accept any Object with no
        // compile-time check on T.
        return Holder.INSTANCE;
    }

    /**
     * 判断监听器列表是否为空
     */
    private boolean isEmpty() {
        // Lets notify and remove passes return early without taking the list lock.
        synchronized (listeners) {
            return listeners.size() <= 0;
        }
    }

    /**
     * 添加监听器
     */
    public void addListener(T listener) {
        // A null listener is dropped silently.
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.add(new SoftReference<>(listener));
        }
    }

    /**
     * 通知监听器 isWifi
     *
     * @param isWifi 判断网络是否是wifi
     */
    void notifyListeners(boolean isWifi) {
        // Callbacks run while holding the lock, so a listener that adds or removes itself here
        // blocks nothing, and iteration runs over a snapshot so the change does not disturb it.
        if (isEmpty()) {
            return;
        }
        synchronized (listeners) {
            Iterator<SoftReference<T>> iterator = new LinkedList<>(listeners).iterator();
            while (iterator.hasNext()) {
                SoftReference<T> softReference = iterator.next();
                T listener = softReference.get();
                if (listener == null) {
                    // Removes from the live list, not the copy. SoftReference keeps identity
                    // equality, so LinkedList.remove drops exactly this entry.
                    listeners.remove(softReference);
                    continue;
                }
                // Only ConnectionListener gets this event. isWifi true calls onConnected and false
                // calls onDisconnected, so a switch to mobile data reports onDisconnected.
                if (listener instanceof NetworkListener.ConnectionListener) {
                    NetworkListener.ConnectionListener connectionListener = (NetworkListener.ConnectionListener) listener;
                    try {
                        if (isWifi) {
                            connectionListener.onConnected();
                        } else {
                            connectionListener.onDisconnected();
                        }
                    } catch (Exception ex) {
                        // An exception from one listener goes to JumpGuard.ignoreException, so the
                        // remaining listeners are still notified.
                        JumpGuard.ignoreException(ex);
                    }
                }

            }
        }
    }

    /**
     * 注册NetworkReceiver
     */
    public void register() {
        // Calling register twice reuses the same receiver and passes it to ReceiverUtils.register
        // again.
        if (receiver == null) {
            receiver = new NetworkReceiver();
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ReceiverUtils.register(receiver, filter);
    }

    /**
     * 移除监听器
     */
    public void removeListener(T listener) {
        if (listener == null) {
            return;
        }
        if (isEmpty()) {
            return;
        }
        synchronized (listeners) {
            Iterator<SoftReference<T>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                SoftReference<T> softReference = iterator.next();
                T l = softReference.get();
                if (l == null) {
                    iterator.remove();
                    continue;
                }
                // Matching uses equals, so a listener class that overrides equals can remove a
                // different object it considers equal.
                if (l.equals(listener)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Unregisters once no listener is left, and resets receiver so a later register() makes a
     * fresh one.
     */
    public void unregister() {
        if (receiver != null && isEmpty()) {
            ReceiverUtils.unregister(receiver);
            receiver = null;
        }
    }

    /**
     * 通知监听器有网络
     */
    void notifyAvailable() {
        if (isEmpty()) {
            return;
        }
        synchronized (listeners) {
            // Iterates the live list directly, so listeners must not add or remove listeners from
            // inside onStateChanged.
            Iterator<SoftReference<T>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                SoftReference<T> softReference = iterator.next();
                T listener = softReference.get();
                if (listener == null) {
                    iterator.remove();
                    continue;
                }
                // StateListener includes AvailabilityListener, so both kinds are told when a
                // network becomes available.
                if (listener instanceof NetworkListener.StateListener) {
                    try {
                        ((NetworkListener.StateListener) listener).onStateChanged();
                    } catch (Exception ex) {
                        JumpGuard.ignoreException(ex);
                    }
                }

            }
        }
    }

    /**
     * 通知监听器没有网络
     */
    void notifyUnavailable() {
        if (isEmpty()) {
            return;
        }
        synchronized (listeners) {
            Iterator<SoftReference<T>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                SoftReference<T> softReference = iterator.next();
                T listener = softReference.get();
                if (listener == null) {
                    iterator.remove();
                    continue;
                }
                // Only AvailabilityListener is told of a loss. It receives onStateChanged both
                // when the network appears and when it goes, so the call alone does not say which
                // way the state moved.
                if (listener instanceof NetworkListener.AvailabilityListener) {
                    try {
                        ((NetworkListener.AvailabilityListener) listener).onStateChanged();
                    } catch (Exception ex) {
                        JumpGuard.ignoreException(ex);
                    }
                }
            }
        }

    }

    /**
     * Loaded on the first getInstance call, so the JVM's class initialisation builds the single
     * instance lazily and only once.
     */
    private static final class Holder {
        private static final NetworkStateManager INSTANCE = new NetworkStateManager();
    }
}
