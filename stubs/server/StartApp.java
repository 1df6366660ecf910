// Start runner (not a test): starts the server stand-in, points the app at it, launches Main
// under Robolectric (the app's host here), prints the texts the screen shows and saves a
// screenshot to target/main-screen.png. Run: mvn -q test -Dtest=StartApp
package server;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DaltaRo.BahrainPigeons.Main;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
  @Test
  public void start() throws Exception {
    PigeonServer server = PigeonServer.start();
    System.setProperty("pigeon.server", server.baseUrl());
    try {
      Main main = Robolectric.buildActivity(Main.class).setup().get();
      shadowOf(main.getMainLooper()).idle();
      View root = main.getWindow().getDecorView();
      print(root);
      Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(shot));
      try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screenshot: target/main-screen.png");
    } finally {
      server.stop();
    }
  }

  static void print(View v) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
  }
}
