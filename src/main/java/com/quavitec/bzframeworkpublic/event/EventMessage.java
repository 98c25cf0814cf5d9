/*
 * Immutable event posted on EventBus. It is addressed by the simple class name of the receiver it
 * is meant for and carries an int flag and any extra values. Receivers such as BaseActivity call
 * matchesReceiver to keep only messages named after their own class.
 */
package com.quavitec.bzframeworkpublic.event;

import android.support.annotation.NonNull;

import java.util.Arrays;

/**
 * <p>组装事件消息，使用以下创建事件</p>
 * EventMessage eventMessage = EventMessage.create(TAG, FLAG, EXTRAS...);
 * EventBus.getDefault().post(eventMessage);
 */
public class EventMessage {

    // 事件名称
    private final String name;
    // 事件标识
    private final int flag;
    // 事件传递的其他消息
    private final Object[] extras;

    private EventMessage(String name, int flag, Object userCompatCategory, Object... extras) {
        this.name = name;
        this.flag = flag;
        this.extras = extras;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Returns the array the message holds, so a change to it is seen by every other subscriber of
     * the same post.
     */
    public Object[] getExtras() {
        return extras;
    }

    public static EventMessage create(String tag, int flag, Object... extras) {
        return new EventMessage(tag, flag, null, extras);
    }

    /**
     * Exact match on the simple name: create("MainActivity", ...) matches a MainActivity but not a
     * subclass with a different simple name.
     */
    public boolean matchesReceiver(Object receiver) {
        return name.equals(receiver.getClass().getSimpleName());
    }

    @NonNull
    @Override
    public String toString() {
        // The thread name shows which EventBus thread mode delivered the message.
        return "BZEventMessage:" + Thread.currentThread().getName() +"\tReceivedName:" + name +"\tFlag:" + flag + "\tExtraData:" + Arrays.toString(extras);
    }

}
