/*
 * Groups custom permission name strings as compile-time constants under a nested permission class.
 */
package quick.browser.secure;

public final class Manifest {
    public static final class permission {
        public static final String ADDONS="com.selravel.permissions.services.ADDONS";
        /**
         * READ and WRITE share one prefix, while ADDONS uses a different one.
         */
        public static final String READ="com.selravel.permissions.bookmarksprovider.READ";
        public static final String WRITE="com.selravel.permissions.bookmarksprovider.WRITE";
    }
}
