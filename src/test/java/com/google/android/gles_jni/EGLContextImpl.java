package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Test class path only, with javax.microedition.khronos.egl.EGLContext of this tree: EGL10's static
 * part makes an EGLContextImpl, whose real constructor makes a GL whose static part is native. There
 * is no GL context here, so there is no GL to give.
 */
public class EGLContextImpl extends EGLContext {
    /**
     * The name of android-all's field, which its other EGL classes read.
     */
    long mEGLContext;

    public EGLContextImpl(long context) {
        mEGLContext = context;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EGLContextImpl && ((EGLContextImpl) other).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
