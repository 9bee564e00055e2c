/*
 * Replaces Gdx.gl, Gdx.graphics, Gdx.input and Gdx.app with reflection proxies, and any method not
 * handled falls through to the headless application's own objects. touch reaches the processor the
 * game last set through the input proxy, so start and the game's setInputProcessor must both run
 * first. typedText, exited and the captured processor are static and shared by every test in the
 * JVM.
 */
package com.jalnetor.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * One headless libgdx application for the whole test run: a GL stand-in whose shaders always
 * compile, a 720x1280 screen, input that keeps its processor and answers text input at once
 * with {@link #typedText}, and Gdx.app.exit() recorded in {@link #exited} instead of stopping the
 * application. Tests drive the game themselves on the test thread.
 */
public final class HeadlessGdx {

	public static String typedText = "";
	public static boolean exited;
	private static Application application;
	private static InputProcessor inputProcessor;

	private HeadlessGdx() {
	}

	public static void start() {
		// A second call returns here, so the Gdx fields are replaced only once per JVM although
		// several test classes call start.
		if (application != null) {
			return;
		}
		Gdx.gl = Gdx.gl20 = proxy(GL20.class, (p, method, args) -> {
			String name = method.getName();
			// A nonzero handle, since libgdx's ShaderProgram treats 0 as failure.
			if (name.equals("glCreateShader") || name.equals("glCreateProgram")) {
				return 1;
			}
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				// args[1] is pname and args[2] the output buffer: compile and link status read 1,
				// and any other query, such as the info log length, reads 0.
				int pname = (Integer) args[1];
				((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
			}
			// A proxy cannot return null for a primitive, so each primitive result is that type's
			// default, read from a fresh one-element array; for example, glGetError gives 0 and
			// glIsEnabled gives false.
			return method.getReturnType().isPrimitive() && method.getReturnType() != void.class
					? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null;
		});
		application = new HeadlessApplication(new ApplicationAdapter() {
		}, new HeadlessApplicationConfiguration());

		// The headless instances are kept so that the default branches delegate to them; invoking
		// on the new proxy there would recurse.
		final Graphics graphics = Gdx.graphics;
		Gdx.graphics = proxy(Graphics.class, (p, method, args) -> {
			switch (method.getName()) {
			case "getWidth":
			case "getBackBufferWidth":
				return 720;
			case "getHeight":
			case "getBackBufferHeight":
				return 1280;
			case "getDeltaTime":
				return 1 / 60f;
			default:
				return method.invoke(graphics, args);
			}
		});
		final Input input = Gdx.input;
		Gdx.input = proxy(Input.class, (p, method, args) -> {
			switch (method.getName()) {
			case "getTextInput":
				((TextInputListener) args[0]).input(typedText);
				return null;
			case "setInputProcessor":
				inputProcessor = (InputProcessor) args[0];
				return null;
			case "getInputProcessor":
				return inputProcessor;
			default:
				return method.invoke(input, args);
			}
		});
		Gdx.app = proxy(Application.class, (p, method, args) -> {
			if (method.getName().equals("exit")) {
				// Only the flag is set; the headless application keeps running for later tests.
				exited = true;
				return null;
			}
			return method.invoke(application, args);
		});
	}

	/**
	 * Touches the screen where the 720x1280 virtual point (x, y) is shown.
	 */
	public static void touch(float x, float y) {
		// Flips y to the top-left screen origin and truncates, so (360.5, 1000) becomes
		// touchDown(360, 280) with pointer 0 and button 0.
		Gdx.input.getInputProcessor().touchDown((int) x, (int) (1280 - y), 0, 0);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) throws ReflectiveOperationException {
		// Only fields declared on the object's own class are found; a field from a superclass
		// throws NoSuchFieldException.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}

	@SuppressWarnings("unchecked")
	public static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}
}
