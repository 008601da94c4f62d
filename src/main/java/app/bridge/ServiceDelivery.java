package app.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Hands an intent to the app's own messaging service through a bound connection, for when starting it was refused. */
public final class ServiceDelivery {
    private ServiceDelivery() {}

    /** The service gets a Message whose obj is the intent and whose arg1 is 1 when highPriority is set. */
    public static Task<Void> deliver(Context context, Intent intent, boolean highPriority) {
        TaskCompletionSource<Void> delivered = new TaskCompletionSource<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    new Messenger(binder).send(Message.obtain(null, 0, highPriority ? 1 : 0, 0, intent));
                    delivered.setResult(null);
                } catch (RemoteException e) {
                    delivered.setException(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {}
        };
        Intent service = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        if (!context.bindService(service, connection, Context.BIND_AUTO_CREATE)) {
            delivered.setException(new IllegalStateException("Unable to bind to the messaging service"));
        }
        return delivered.getTask();
    }
}
