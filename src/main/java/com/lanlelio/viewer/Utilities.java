package com.lanlelio.viewer;

/**
 * <code>Utilities</code> class is a Util class for viewer. The
 * message key is returned unchanged as the message.
 * 
 */
public class Utilities {

        Utilities() {
        }

        public static String getMessage(String messageKey) {
                return messageKey;
        }
        
        public static String getMessage(String messageKey, Object[] parameter) {
                    // The parameter array is never read; the key comes back exactly as given.
                    return messageKey;
        }
}
