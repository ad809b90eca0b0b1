/*
 * Wraps a granted drag-and-drop permission object in an opaque holder. The static factory asks the
 * platform for permissions on the drag event's content, and returns a holder only when the
 * platform grants them; otherwise it returns null.
 */
package android.support.h.a;

import android.app.Activity;
import android.os.Build;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;

public final class a {
    /**
     * The field is typed as Object, so its declaration never names DragAndDropPermissions.
     */
    private Object a;

    private a(Object dragAndDropPermissions) {
        a = dragAndDropPermissions;
    }

    /**
     * Request temporary access to the content URIs that are in {@link android.content.ClipData}
     * object in the given {@link android.view.DragEvent} object's drag data.
     * @param activity desired {@link android.app.Activity} that the temporary permissions should be granted to
     * @param dragEvent an {@link android.view.DragEvent} object of the current drag event
     * @return an instance wrapping the granted permissions, or null if they could not be obtained
     */
    public static a a(Activity activity, DragEvent dragEvent) {
        // Below API 24 the platform request is never made, so the result is always null.
        if (Build.VERSION.SDK_INT >= 24) {
            final DragAndDropPermissions permissions = activity.requestDragAndDropPermissions(dragEvent);
            if(permissions != null)
                return new a(permissions);
            else
                return null;
        } else {
            return null;
        }
    }
}
