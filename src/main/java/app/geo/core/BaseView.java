/*
 * A plain Android view that keeps the Context it was built with.
 */
package app.geo.core;

import android.content.Context;
import android.view.View;

public class BaseView extends View {
    protected Context context;

    public BaseView(Context context) {
        super(context);
        this.context = context;
    }
}
