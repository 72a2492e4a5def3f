// Stand-in for android-all's EGLContextImpl, shadowing it on the class path: EGL10's static
// EGL_NO_CONTEXT is one, and the real one builds a GLImpl whose native init fails under Robolectric,
// so AndroidGraphics.checkGL20 could not even read EGL10.EGL_DEFAULT_DISPLAY. This one holds no GL;
// the game does not render under Robolectric.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	public EGLContextImpl(long ctx) {
	}

	@Override
	public GL getGL() {
		return null;
	}
}
