// Stand-in for android-all's EGLContext, shadowing it on the class path: the real getEGL() builds
// a native EGLImpl that fails under Robolectric, so libGDX's AndroidGraphics could not be built.
// This getEGL() returns a proxy EGL10 that succeeds and reports one config, enough for
// AndroidGraphics.checkGL20; the game does not render under Robolectric. See also gles_jni/EGLContextImpl.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				// eglChooseConfig: one config matches (num_config is the last argument)
				if (method.getName().equals("eglChooseConfig")) ((int[]) args[4])[0] = 1;
				return method.getReturnType() == boolean.class ? true : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
