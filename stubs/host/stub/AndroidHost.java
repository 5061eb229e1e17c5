package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for the Android device that hosts the app: the README's start command. It starts the server
 * stand-in on 127.0.0.1, points the app's addresses at it, launches the launcher activity as Android would,
 * waits out the splash, prints the main menu's entries and writes a screenshot of the main screen to
 * target/ana-ekran.png. Not a test (its name matches no test pattern): run with -Dtest=AndroidHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AndroidHost {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		StubServer server = new StubServer(Integer.getInteger("port", 0));
		server.start();
		String base = "http://127.0.0.1:" + server.getPort();
		System.setProperty("budo.SoapAddress", base + "/mobil.asmx");
		System.setProperty("budo.HttpTransportURL", base + "/ulasimmobilservis.asmx");
		System.setProperty("budo.NotificationAddress", base + "/notification/Notification.asmx");
		System.setProperty("budo.Payment_Endpoint", base + "/Home/FerrySuccess3D");
		System.out.println("Sunucu: " + base);

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		while (!splash.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
				.setup().get();
		System.out.println(main.getClass().getSimpleName() + ":");
		print(main.getWindow().getDecorView());

		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/ana-ekran.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Ekran görüntüsü: target/ana-ekran.png");
		server.stop();
	}

	private static void print(View view) {
		if (view instanceof Button)
			System.out.println("  " + ((Button) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
