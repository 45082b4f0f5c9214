package com.ralroren.mcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the program's start under Robolectric and shows what it shows: for each screen on the way
 * (the privacy policy at the first start, then the home screen), a screenshot under target/ and the
 * screen's texts. Not a test: `mvn -B -q test -Dtest=ShowStart` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowStart extends AppCase {

	@Test
	public void show() throws Exception {
		MainActivity main = start(false);
		Intent it = shadowOf(main).getNextStartedActivity();
		PrivacyPolicyActivity privacy = open(PrivacyPolicyActivity.class, it);
		show(privacy, "target/start-1-privacy.png");
		privacy.findViewById(R.id.btnOk).performClick();
		shadowOf(main).receiveResult(it, shadowOf(privacy).getResultCode(), null);
		idle();
		show(main, "target/start-2-home.png");
	}

	static void show(Activity a, String png) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream os = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + " (" + png + ")\n");
		texts(root, sb);
		System.out.print(sb);
	}

	static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append("  ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
