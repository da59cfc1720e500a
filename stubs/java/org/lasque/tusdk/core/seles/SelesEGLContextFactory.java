// Stand-in for the TuSDK video SDK (a filter/beauty engine on the GPU, a device here): only the members the app calls.
package org.lasque.tusdk.core.seles;

import android.opengl.GLSurfaceView;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/** Makes the GL context of the given client version for the preview surface. */
public class SelesEGLContextFactory implements GLSurfaceView.EGLContextFactory {
    private final int version;

    public SelesEGLContextFactory(int version) {
        this.version = version;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        int[] attrs = {0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, version, EGL10.EGL_NONE};
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrs);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
