/*
 * Static trace flag, counter and callback reference; fireTrace ignores its message.
 */
package com.lanlelio.viewer.mstech;

class MSTechTrace {

    static MSTDocumentEngineCallbacks engineCallbacks;
    static boolean m_bTraceEnabled = false;
    static int m_nTraceNo = 0;

    static void fireTrace(String msg) {
    }
}
