// Stand-in for Firebase Auth's mapping of error names to statuses.
package errors;

import com.google.android.gms.common.api.Status;

public class Statuses {
    /** Takes "NAME[:detail]"; the code comes from NAME and the message keeps the whole text. */
    public static Status forMessage(String message) {
        String name = message.split(":", 2)[0];
        return new Status("WEB_CONTEXT_CANCELED".equals(name) ? 17058 : 17499, message);
    }
}
