package com.zalmemex.turnbased.warsteps;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

/**
 * Starts libGDX without a window for tests: the headless backend plus a GL that does nothing and
 * answers every call with 0, false or null, enough to build Pixmaps, Textures and fonts.
 */
public class GdxTestSupport {

    private static HeadlessApplication application;

    public static synchronized void startGdx() {
        if (application != null) {
            return;
        }
        application = new HeadlessApplication(new ApplicationAdapter() {
        });
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    // A one-element primitive array holds that type's default value.
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                });
        Gdx.gl = gl;
        Gdx.gl20 = gl;
    }
}
