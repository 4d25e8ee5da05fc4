/*
 * Serves three roles chosen by constructor, reusing the same Object fields for each. As a view
 * binding, it holds a root layout, a button and four child views, and getRoot returns the root. As
 * a transport event builder, target, eglDisplay, eglSurface, eglConfig and eglContext hold the
 * name, payload, two timestamps and metadata map, which buildEvent checks and assembles. As an EGL
 * helper for a weakly referenced GLTextureView, createContext must run first to set up display,
 * config and context. prepareEglSurface then creates and binds a window surface, and
 * destroySurface releases it.
 */
package app.support2;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.support.TextFormat;

import common.DefaultSurfaceFactory;

import gltexture.ConfigChooser;
import gltexture.ContextFactory;
import gltexture.GLTextureView;
import gltexture.SizeConfigChooser;
import gltexture.ThreadManager;
import gltexture.WindowSurfaceFactory;

import transport.EncodedPayload;
import transport.TransportEvent;

import java.lang.ref.WeakReference;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class EglHelper implements ViewBinding
{
    /**
     * Role selector: 1 from the no-arg constructor, the given kind from the binding constructor, 4
     * from the WeakReference constructor; only getRoot reads it.
     */
    public final int whichGl;
    /**
     * Holds the root layout, the transport name String or a WeakReference to the GLTextureView,
     * depending on the role; each method casts it to the type its role expects, so calling a
     * method of another role throws ClassCastException.
     */
    public Object target;
    /**
     * These five fields hold either child views, event properties (egl is the Integer passed as
     * the event's second argument) or the EGL objects, again depending on the role.
     */
    public Object egl;
    public Object eglDisplay;
    public Object eglSurface;
    public Object eglConfig;
    public Object eglContext;

    public EglHelper() {
        this.whichGl = 1;
    }

    @Override
    public final View getRoot() {
        // Only kind 2 is treated as a FrameLayout; every other kind, including 1 and 4, is cast to
        // ConstraintLayout.
        switch (whichGl) {
            case 2 :
                return (FrameLayout) target;

            default :
                return (ConstraintLayout) target;

        }
    }
    public final TransportEvent buildEvent() {

        // Each absent property appends its name with a leading space, e.g. null target and null
        // eglConfig give " transportName uptimeMillis".
        String missing = "";
        if ((String) target == null) {
            missing = " transportName";
        }
        if ((EncodedPayload) eglDisplay == null) {
            missing = missing.concat(" encodedPayload");
        }
        if ((Long) eglSurface == null) {
            missing = TextFormat.concat(missing, " eventMillis");
        }
        if ((Long) eglConfig == null) {
            missing = TextFormat.concat(missing, " uptimeMillis");
        }
        if ((Map) eglContext == null) {
            missing = TextFormat.concat(missing, " autoMetadata");
        }
        // Reports every missing property in one exception rather than failing on the first; egl is
        // not checked and may be passed as null.
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new TransportEvent((String) target, (Integer) egl, (EncodedPayload) eglDisplay, (Long) eglSurface, (Long) eglConfig, (Map) eglContext);
    }
    /**
     * Needs createContext to have run; returns false instead of throwing when the surface cannot
     * be created or bound.
     */
    public final boolean prepareEglSurface()
    {
        if (egl == null)
        {
            throw new RuntimeException("egl not initialized");
        }
        if (eglDisplay == null)
        {
            throw new RuntimeException("eglDisplay not initialized");
        }
        if (eglConfig == null)
        {
            throw new RuntimeException("eglConfig not initialized");
        }

        // Releases any earlier surface first, so repeated calls replace the surface rather than
        // keep the old one alive.
        destroySurface();

        // If the view has been collected, surface stays null and the method returns false below.
        GLTextureView textureView = (GLTextureView) ((WeakReference) target).get();
        EGLSurface surface = null;
        if (textureView != null)
        {
            WindowSurfaceFactory factory = textureView.windowSurfaceFactory;
            EGL10 gl = (EGL10) egl;
            EGLDisplay display = (EGLDisplay) eglDisplay;
            EGLConfig config = (EGLConfig) eglConfig;
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            ((DefaultSurfaceFactory) factory).getClass();
            try {
                surface = gl.eglCreateWindowSurface(display, config, surfaceTexture, null);
            } catch (IllegalArgumentException e) {
                ThreadManager manager = GLTextureView.threadManager;
                Log.e("k", "eglCreateWindowSurface", e);
            }
        }

        eglSurface = surface;
        // Both a null result and EGL_NO_SURFACE count as failure; only EGL_BAD_NATIVE_WINDOW gets
        // a log line, other error codes return false silently.
        if (surface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            int error = ((EGL10) egl).eglGetError();
            if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
                Log.e("EglHelper", "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
            }
            return false;
        }

        // Binds the new surface as both draw and read target with the context from createContext.
        if (!((EGL10) egl).eglMakeCurrent((EGLDisplay) eglDisplay, (EGLSurface) eglSurface, (EGLSurface) eglSurface, (EGLContext) eglContext)) {
            Log.w("EGLHelper", "eglMakeCurrent failed: " + ((EGL10) egl).eglGetError());
            return false;
        }

        return true;
    }
    /**
     * No-op when no surface exists, which is the state createContext leaves behind.
     */
    public final void destroySurface()
    {
        if (eglSurface == null) return;
        if (eglSurface == EGL10.EGL_NO_SURFACE) return;
        ((EGL10) egl).eglMakeCurrent((EGLDisplay) eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

        GLTextureView textureView = (GLTextureView) ((WeakReference) target).get();
        // When the view is gone, the EGL surface is not destroyed; the field is cleared either
        // way.
        if (textureView != null) {
            WindowSurfaceFactory factory = textureView.windowSurfaceFactory;
            EGL10 gl = (EGL10) egl;
            EGLDisplay display = (EGLDisplay) eglDisplay;
            EGLSurface surface = (EGLSurface) eglSurface;
            ((DefaultSurfaceFactory) factory).getClass();
            gl.eglDestroySurface(display, surface);
        }
        eglSurface = null;
    }

    /**
     * Binding role: target is the root layout, egl the button, and the next four fields the child
     * views.
     */
    public EglHelper(ConstraintLayout layout, Button button, View first, View second, View third, View fourth, int kind) {
        this.whichGl = kind;
        this.target = layout;
        this.egl = button;
        this.eglDisplay = first;
        this.eglSurface = second;
        this.eglConfig = third;
        this.eglContext = fourth;
    }

    /**
     * Goes through getMetadata, so it throws IllegalStateException when no metadata map has been
     * set.
     */
    public void putMetadata(String key, String value) {
        getMetadata().put(key, value);
    }

    public Map getMetadata() {
        if (eglContext == null) {
            throw new IllegalStateException("Property \"autoMetadata\" has not been set");
        }
        return (Map) eglContext;
    }

    /**
     * Both setters reject null so buildEvent's missing-property check only sees properties that
     * were never set.
     */
    public void setEncodedPayload(EncodedPayload payload) {
        if (payload == null) {
            throw new NullPointerException("Null encodedPayload");
        }
        this.eglDisplay = payload;
    }

    public void setTransportName(String transportName) {
        if (transportName == null) {
            throw new NullPointerException("Null transportName");
        }
        this.target = transportName;
    }

    /**
     * EGL role: all EGL fields stay null until createContext fills them.
     */
    public EglHelper(WeakReference textureViewRef) {
        this.whichGl = 4;
        this.target = textureViewRef;
    }
    public final void createContext() {
        egl = (EGL10) EGLContext.getEGL();
        // Fails fast when no default display is available.
        eglDisplay = ((EGL10) egl).eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }

        // eglInitialize writes the major and minor version here; they are not read afterwards.
        int[] version = new int[2];
        if (!((EGL10) egl).eglInitialize((EGLDisplay) eglDisplay, version)) {
            throw new RuntimeException("eglInitialize failed");
        }

        GLTextureView textureView = (GLTextureView) ((WeakReference) target).get();
        // With the view collected, config and context are nulled so the check at the end throws
        // createContext failed.
        if (textureView == null) {
            eglConfig = null;
            eglContext = null;
        } else {
            ConfigChooser configChooser = textureView.configChooser;
            EGL10 chooserEgl = (EGL10) egl;
            EGLDisplay chooserDisplay = (EGLDisplay) eglDisplay;
            SizeConfigChooser chooser = (SizeConfigChooser) configChooser;
            int[] counts = new int[1];
            // First call passes a null array only to learn how many configs match configSpec.
            if (!chooserEgl.eglChooseConfig(chooserDisplay, chooser.configSpec, null, 0, counts)) {
                throw new IllegalArgumentException("eglChooseConfig failed");
            }
            int numConfigs = counts[0];
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            EGLConfig[] configs = new EGLConfig[numConfigs];
            // Second call fills an array sized to that count.
            if (!chooserEgl.eglChooseConfig(chooserDisplay, chooser.configSpec, configs, numConfigs, counts)) {
                throw new IllegalArgumentException("eglChooseConfig#2 failed");
            }
            EGLConfig chosen = null;
            // first config with enough depth and stencil and the exact color sizes
            for (EGLConfig candidate : configs) {
                // The first two attributes are compared against depthSize and stencilSize as
                // minimums; the next four must equal the color sizes exactly. For example, with
                // depthSize 16 and stencilSize 0, a candidate with values 24 and 8 passes the
                // first test, but a red value of 8 against redSize 5 still rejects it.
                int valueA = chooser.findConfigAttrib(chooserEgl, chooserDisplay, candidate, 12325);
                int valueB = chooser.findConfigAttrib(chooserEgl, chooserDisplay, candidate, 12326);
                if (valueA < chooser.depthSize || valueB < chooser.stencilSize) {
                    continue;
                }
                int valueC = chooser.findConfigAttrib(chooserEgl, chooserDisplay, candidate, 12324);
                int valueD = chooser.findConfigAttrib(chooserEgl, chooserDisplay, candidate, 12323);
                int valueE = chooser.findConfigAttrib(chooserEgl, chooserDisplay, candidate, 12322);
                int valueF = chooser.findConfigAttrib(chooserEgl, chooserDisplay, candidate, 12321);
                if (valueC == chooser.redSize && valueD == chooser.greenSize && valueE == chooser.blueSize && valueF == chooser.alphaSize) {
                    chosen = candidate;
                    break;
                }
            }

            // No exact color match among the candidates is an error rather than a fallback to the
            // first candidate.
            if (chosen == null) {
                throw new IllegalArgumentException("No config chosen");
            }

            EGLConfig config = chosen;
            eglConfig = config;

            ContextFactory contextFactory = textureView.contextFactory;
            EGL10 contextEgl = (EGL10) egl;
            EGLDisplay contextDisplay = (EGLDisplay) eglDisplay;

            // The context factory must be a ValueWrapper whose count holds the attribute key and
            // whose value is the GLTextureView.
            ValueWrapper factory = (ValueWrapper) contextFactory;
            int[] attribs = new int[3];
            attribs[0] = factory.count; // EGL_CONTEXT_CLIENT_VERSION aka 0x3098
            int requested = attribs[1] = ((GLTextureView) factory.value).clientVersion; // requested client version
            // EGL_NONE terminates the key/value attribute list.
            attribs[2] = EGL10.EGL_NONE;
            // A client version of 0 passes a null attribute list so EGL uses its default context
            // version.
            eglContext = contextEgl.eglCreateContext(contextDisplay, config, EGL10.EGL_NO_CONTEXT, requested == 0 ? null : attribs);
        }

        // On failure the context field is cleared and the EGL error code is appended to the
        // message.
        if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
            eglContext = null;
            String message = TextFormat.concatNumber("createContext failed: ", ((EGL10) egl).eglGetError());
            throw new RuntimeException(message);
        }

        // Starts with no surface so the destroySurface call inside prepareEglSurface returns early
        // instead of touching a stale value.
        eglSurface = null;
    }
}
