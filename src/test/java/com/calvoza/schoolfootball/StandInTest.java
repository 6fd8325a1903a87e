package com.calvoza.schoolfootball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.im.PushService;
import com.calvoza.schoolfootball.model.CContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** Starts the server stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected StandIn server;

	@Before
	public void startStandIn() throws Exception {
		server = StandIn.start(0, 0);
		CGlobal.SERVICE_ADDR = server.baseUrl();
		CGlobal.MQTT_ADDR = server.mqttUrl();
		CGlobal.m_User = null;
		CContext.DATABASE_NAME = "123";
		CGlobal.setCContext();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The activity the app started last, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the app starts an activity of the given class, skipping others. */
	public static Intent waitForStart(Class<?> cls) {
		final Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent i;
			while ((i = nextStarted()) != null) {
				if (i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The texts of the visible TextViews under a view, buttons included. */
	public static List<String> texts(View v) {
		List<String> lst = new ArrayList<String>();
		if (!v.isShown()) {
			return lst;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			lst.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lst.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return lst;
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts of the dialog shown last. */
	public static List<String> dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? new ArrayList<String>() : texts(d.getWindow().getDecorView());
	}

	/** Runs PushService with the intent given (null: a plain start) and waits until it has subscribed. */
	public static ServiceController<PushService> startPush(Intent intent) throws Exception {
		ServiceController<PushService> push = Robolectric.buildService(PushService.class, intent).create()
				.startCommand(0, 0);
		Field f = PushService.class.getDeclaredField("mClient");
		f.setAccessible(true);
		MqttClient c;
		for (int i = 0; i < 500 && ((c = (MqttClient) f.get(push.get())) == null || !c.isConnected()); i++)
			Thread.sleep(20);
		synchronized (push.get()) {
			// connect() holds the lock until its subscriptions are made
		}
		return push;
	}
}
