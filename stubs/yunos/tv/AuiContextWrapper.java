// Stand-in for the YunOS UI kit's yunos.tv.AuiContextWrapper, the context under which the kit's
// views are inflated. Off YunOS there is no kit to serve, so it wraps its base context unchanged.
package yunos.tv;

import android.content.Context;
import android.content.ContextWrapper;

public class AuiContextWrapper extends ContextWrapper {

    public AuiContextWrapper(Context base) {
        super(base);
    }
}
