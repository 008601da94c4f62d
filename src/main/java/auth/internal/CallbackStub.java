/*
 * Receives incoming Binder transactions and routes them by the mode fixed at construction. Each
 * branch of onTransact first hands codes above 16777215 to Binder.onTransact and, for lower codes,
 * checks the caller's interface token. Modes 0, 2, 3 and 4 pass the call to dispatchSync,
 * dispatchParcel, dispatchAsync or handleOther. Mode 1 decodes a Status for code 1 and hands it to
 * onStatusResult. Any other mode treats the object as a CallbackHolder, reads a Status plus a
 * typed result per code, checks that the parcel was fully read, and for codes 1 and 9 completes
 * the holder's TaskCompletionSource.
 */
package auth.internal;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

import callbacks.CallbackHolder;
import parcel.ParcelUtils;
import requests.AddRequest;
import requests.CancelRequest;
import requests.ClearRequest;
import requests.CredentialRequest;
import requests.DeleteRequest;
import requests.FetchRequest;
import requests.GetRequest;
import requests.ListRequest;
import requests.LoadRequest;
import requests.OpenRequest;
import requests.ResolveRequest;
import requests.RevokeRequest;
import requests.SaveRequest;
import requests.SignInRequest;
import requests.UpdateRequest;
import text.StringFormats;
import util.Unreachable;

public abstract class CallbackStub extends Binder implements IInterface {
   /**
    * Selects the onTransact branch; being final, one stub keeps the same routing for its whole
    * life.
    */
   public final int mode;

   public CallbackStub(String descriptor, int mode) {
      this.mode = mode;
      // Registering under the descriptor lets a same-process queryLocalInterface find this object
      // and gives getInterfaceDescriptor the value that enforceInterface checks against.
      this.attachInterface(this, descriptor);
   }

   public CallbackStub(int mode) {
      this.mode = mode;
      // mode 5 registers no interface descriptor
      if (mode != 5) {
         this.attachInterface(this, "com.google.android.gms.auth.api.phone.internal.ISmsRetrieverResultCallback");
      }
   }

   public static void checkFullyConsumed(Parcel parcel) {
      // dataAvail is the number of bytes left after the current read position, so any value above
      // zero means the sender wrote more than the reader consumed.
      int remaining = parcel.dataAvail();
      if (remaining > 0) {
         // The prefix is 45 characters, so the capacity is exact: with 8 unread bytes it is 1 + 45
         // = 46.
         StringBuilder builder = new StringBuilder(String.valueOf(remaining).length() + 45);
         builder.append("Parcel data not fully consumed, unread size: ");
         builder.append(remaining);
         String message = builder.toString();
         // Throwing rather than ignoring the tail rejects payloads whose layout does not match the
         // fields that were read.
         throw new BadParcelableException(message);
      }
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   /**
    * Default for mode 4: returning false reports every code as not handled unless a subclass
    * overrides it.
    */
   public boolean handleOther(int code, Parcel data, Parcel reply) {
      return false;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      int currentMode = this.mode;
      // Starts true so the early returns after a successful Binder.onTransact report the
      // transaction as handled.
      boolean handled = true;
      boolean handledBySuper = false;
      // codes above 16777215 (LAST_CALL_TRANSACTION) belong to the framework
      switch(currentMode) {
      case 0:
         if (code > 16777215) {
            // If Binder.onTransact declines a high code, control falls through to dispatchSync
            // with that code and no interface check.
            if (super.onTransact(code, data, reply, flags)) {
               return handled;
            }
         } else {
            data.enforceInterface(this.getInterfaceDescriptor());
         }

         handled = this.dispatchSync(code, data, reply);
         return handled;
      case 1:
         if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
               return handled;
            }
         } else {
            data.enforceInterface(this.getInterfaceDescriptor());
         }

         if (code == 1) {
            Parcelable.Creator<Status> creator = Status.CREATOR;
            // A leading int of 0 marks a null Status; any other value means a Status parcel
            // follows.
            Status status = (Status)(data.readInt() == 0 ? null : creator.createFromParcel(data));
            // Same leftover-bytes check as checkFullyConsumed, done inline.
            int remaining = data.dataAvail();
            if (remaining > 0) {
               throw new BadParcelableException(StringFormats.concat(remaining, "Parcel data not fully consumed, unread size: "));
            }

            this.onStatusResult(status);
         } else {
            // Only code 1 is known in this mode; returning false marks every other code as not
            // handled.
            handled = false;
         }

         return handled;
      case 2:
         if (code > 16777215) {
            // Unlike the other modes, a high code that Binder.onTransact declines still reaches
            // dispatchParcel; the argument order there is data first, then code.
            handledBySuper = super.onTransact(code, data, reply, flags);
         } else {
            data.enforceInterface(this.getInterfaceDescriptor());
         }

         return !handledBySuper ? this.dispatchParcel(data, code) : handled;
      case 3:
         if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
               return handled;
            }
         } else {
            data.enforceInterface(this.getInterfaceDescriptor());
         }

         handled = this.dispatchAsync(code, data, reply);
         return handled;
      case 4:
         if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
               return handled;
            }
         } else {
            data.enforceInterface(this.getInterfaceDescriptor());
         }

         handled = this.handleOther(code, data, reply);
         return handled;
      default:
         boolean superResult;
         if (code > 16777215) {
            superResult = super.onTransact(code, data, reply, flags);
         } else {
            data.enforceInterface(this.getInterfaceDescriptor());
            superResult = false;
         }

         if (!superResult) {
            // This branch requires the subclass to be a CallbackHolder; any other type fails here
            // with ClassCastException.
            CallbackHolder holder = (CallbackHolder)this;
            TaskCompletionSource taskSource = holder.taskSource;
            // kind decides below whether a decoded result may complete the task.
            int kind = holder.kind;
            switch(code) {
            case 1: {
               // Reads Status first and then the result; every code below keeps this order, which
               // must match the sender's write order.
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               UpdateRequest result = (UpdateRequest)ParcelUtils.createParcelable(data, UpdateRequest.CREATOR);
               checkFullyConsumed(data);
               // Only a holder of kind 1 accepts an UpdateRequest; setResultOrApiException
               // resolves the task with the result when the status succeeds and fails it with an
               // ApiException otherwise.
               switch(kind) {
               case 1:
                  TaskUtil.setResultOrApiException(status, result, taskSource);
                  return handled;
               default:
                  // Any other kind throws UnsupportedOperationException and the task is not
                  // completed here.
                  throw new UnsupportedOperationException();
               }
            }
            case 2: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               DeleteRequest result = (DeleteRequest)ParcelUtils.createParcelable(data, DeleteRequest.CREATOR);
               checkFullyConsumed(data);
               // The payload is still decoded and length-checked before Unreachable.fail is
               // called; if that call returns, break leads to handled = false.
               Unreachable.fail();
               break;
            }
            case 3: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               RevokeRequest result = (RevokeRequest)ParcelUtils.createParcelable(data, RevokeRequest.CREATOR);
               checkFullyConsumed(data);
               Unreachable.fail();
               break;
            }
            case 4: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               ListRequest result = (ListRequest)ParcelUtils.createParcelable(data, ListRequest.CREATOR);
               checkFullyConsumed(data);
               Unreachable.fail();
               break;
            }
            case 5: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               SaveRequest result = (SaveRequest)ParcelUtils.createParcelable(data, SaveRequest.CREATOR);
               checkFullyConsumed(data);
               Unreachable.fail();
               break;
            }
            case 6: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               GetRequest result = (GetRequest)ParcelUtils.createParcelable(data, GetRequest.CREATOR);
               checkFullyConsumed(data);
               Unreachable.fail();
               break;
            }
            case 7: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               LoadRequest result = (LoadRequest)ParcelUtils.createParcelable(data, LoadRequest.CREATOR);
               checkFullyConsumed(data);
               // Codes 7 and 10 validate the whole payload and then throw
               // UnsupportedOperationException whatever the kind.
               throw new UnsupportedOperationException();
            }
            case 8: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               OpenRequest result = (OpenRequest)ParcelUtils.createParcelable(data, OpenRequest.CREATOR);
               checkFullyConsumed(data);
               Unreachable.fail();
               break;
            }
            case 9: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               CancelRequest result = (CancelRequest)ParcelUtils.createParcelable(data, CancelRequest.CREATOR);
               checkFullyConsumed(data);
               // Code 9 mirrors code 1 but completes the task only for a holder of kind 0.
               switch(kind) {
               case 0:
                  TaskUtil.setResultOrApiException(status, result, taskSource);
                  return handled;
               default:
                  throw new UnsupportedOperationException();
               }
            }
            case 10: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               ClearRequest result = (ClearRequest)ParcelUtils.createParcelable(data, ClearRequest.CREATOR);
               checkFullyConsumed(data);
               throw new UnsupportedOperationException();
            }
            case 11: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               AddRequest result = (AddRequest)ParcelUtils.createParcelable(data, AddRequest.CREATOR);
               checkFullyConsumed(data);
               Unreachable.fail();
               break;
            }
            case 12: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               FetchRequest result = (FetchRequest)ParcelUtils.createParcelable(data, FetchRequest.CREATOR);
               checkFullyConsumed(data);
               Unreachable.fail();
               break;
            }
            case 13: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               SignInRequest result = (SignInRequest)ParcelUtils.createParcelable(data, SignInRequest.CREATOR);
               checkFullyConsumed(data);
               Unreachable.fail();
               break;
            }
            case 14: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               ResolveRequest result = (ResolveRequest)ParcelUtils.createParcelable(data, ResolveRequest.CREATOR);
               checkFullyConsumed(data);
               Unreachable.fail();
               break;
            }
            case 15: {
               Status status = (Status)ParcelUtils.createParcelable(data, Status.CREATOR);
               CredentialRequest result = (CredentialRequest)ParcelUtils.createParcelable(data, CredentialRequest.CREATOR);
               checkFullyConsumed(data);
               Unreachable.fail();
               break;
            }
            // Codes outside 1 to 15, including high codes that Binder.onTransact declined, end as
            // not handled.
            default:
               break;
            }

            handled = false;
         }

         return handled;
      }
   }

   /**
    * Called by mode 2 for every code that reaches it, with the data parcel before the code.
    */
   public abstract boolean dispatchParcel(Parcel data, int code);

   /**
    * Mode 3 hook; its return value becomes the onTransact result.
    */
   public abstract boolean dispatchAsync(int code, Parcel data, Parcel reply);

   /**
    * Mode 0 counterpart of dispatchAsync, receiving the same arguments and reply parcel.
    */
   public abstract boolean dispatchSync(int code, Parcel data, Parcel reply);

   /**
    * Mode 1 hook for code 1; the status is null when the sender wrote the null marker.
    */
   public abstract void onStatusResult(Status status);
}
