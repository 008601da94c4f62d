package app.bridge;

import java.util.ArrayDeque;

import channel.Codec;
import channel.StandardCodec;
import webview.InstanceManager;

/**
 * State of a plug-in component: its queue of pending "op!name" entries, which also serves as the
 * queue's lock, and the registrar parts that send to Dart (instance manager, messenger, codec).
 */
public class ComponentState {
    public Object queue = new ArrayDeque<String>();
    public Object instanceManager;
    public Object messenger;
    private Codec codec;

    public ComponentState(Object messenger, Object instanceManager) {
        this.messenger = messenger;
        this.instanceManager = instanceManager;
    }

    public Object getInstances() {
        return instanceManager;
    }

    /** Built on first use; instances known to the instance manager travel as their ids. */
    public synchronized Codec codec() {
        if (codec == null) {
            codec = new StandardCodec((InstanceManager) instanceManager);
        }
        return codec;
    }
}
