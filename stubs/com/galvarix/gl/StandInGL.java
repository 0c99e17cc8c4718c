// Stand-in for the GL renderer: a GL10 that accepts every call and draws nothing, so the game's own
// drawing code runs where no GL thread exists (under Robolectric). glGenTextures hands out distinct
// texture names and glGetError reports no error; every other call returns zero, false or null.
package com.galvarix.gl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class StandInGL {
	private static int lastName;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							names[(Integer) args[2] + i] = ++lastName;
						}
					}
					Class<?> type = method.getReturnType();
					return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
				});
	}
}
