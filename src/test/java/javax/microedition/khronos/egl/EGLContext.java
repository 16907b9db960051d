package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test class path only: stands in for android-all's class of this name, which test-classes come
 * before. Robolectric loads no javax.* class into its sandbox, so the real one would come from
 * android-all unchanged, and its static part reaches native EGL code that does not exist off a
 * device. libGDX's AndroidGraphics only asks EGL whether an OpenGL ES 2 configuration exists: this
 * EGL reports one. No GL surface is ever made, so the game's screens never render under
 * Robolectric.
 */
public abstract class EGLContext {
    private static final EGL EGL = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL11.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglChooseConfig":
                        // args: display, attributes, configs, config size, number of configs
                        if (args[4] != null) {
                            ((int[]) args[4])[0] = 1;
                        }
                        return true;
                    case "eglGetDisplay":
                        return new EGLDisplay() {
                        };
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return "EGL stand-in";
                    default:
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) {
                            return true;
                        }
                        if (type == int.class) {
                            return EGL10.EGL_SUCCESS;
                        }
                        return null;
                }
            });

    public static EGL getEGL() {
        return EGL;
    }

    public abstract GL getGL();
}
