/*
 * Creates an ArchiveManager by reflection from an ArchiveManagerType, so each type needs a
 * matching class in this package with a constructor taking a Context.
 */
package com.lge.ia.util.archivemanager;

import android.content.Context;
import android.util.Log;

public class ArchiveManagerFactory {
    private static final String TAG = ArchiveManagerFactory.class.getSimpleName();
    private static final String CLASSNAME_SUFFIX = "ArchiveManager";

    private ArchiveManagerFactory() {
    }

    public static ArchiveManager create(ArchiveManagerType type, Context context) {
        Log.d(TAG, "Create");
        // Implementations live in this package and are named <type>ArchiveManager
        String className = ArchiveManagerFactory.class.getPackage().getName() + "." + type.toString() + CLASSNAME_SUFFIX;
        try {
            // Example: FormTemplate resolves to
            // com.lge.ia.util.archivemanager.FormTemplateArchiveManager. A missing class, a
            // missing (Context) constructor or a throwing constructor all become
            // IllegalArgumentException, without the original exception attached.
            return (ArchiveManager) Class.forName(className).getDeclaredConstructor(new Class[]{Context.class}).newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "Create Exception e");
            throw new IllegalArgumentException("Can't create a object of " + className);
        }
    }
}
