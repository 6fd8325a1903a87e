/*
 * Starts the app the way its host runs it here: the server stand-in on 127.0.0.1, then the
 * manifest's launcher activity in Robolectric (which stands in for the Android device), printing
 * each screen it reaches. -Dlogin=name:pwd signs that account in on the login screen.
 * Run: mvn -B -q test -Dtest=StartApp
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.login.GuidActivity;
import com.calvoza.schoolfootball.login.LoginActivity;
import com.calvoza.schoolfootball.login.WelecomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIn server = StandIn.start(0, 0);
		CGlobal.SERVICE_ADDR = server.baseUrl();
		CGlobal.MQTT_ADDR = server.mqttUrl();
		String login = System.getProperty("login", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelecomActivity.class);
		for (int n = 0; intent != null && n < 10; n++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			settle();
			System.out.println("== " + cls.getSimpleName());
			print(a.getWindow().getDecorView(), "   ");
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null && a instanceof GuidActivity) {
				ViewGroup pager = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
				((android.support.v4.view.ViewPager) pager).setCurrentItem(2, false);
				settle();
				for (int i = 0; i < pager.getChildCount(); i++) {
					View v = pager.getChildAt(i).findViewById(R.id.guide_imageview_ll);
					if (v.hasOnClickListeners()) {
						v.performClick();
					}
				}
			} else if (intent == null && a instanceof LoginActivity && login.contains(":")) {
				((EditText) a.findViewById(R.id.txtUserName)).setText(login.split(":", 2)[0]);
				((EditText) a.findViewById(R.id.txtPwd)).setText(login.split(":", 2)[1]);
				((LoginActivity) a).btnLogin_onClick(null);
			}
			settle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			intent = intent != null ? intent : next;
		}
		server.stop();
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void print(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
