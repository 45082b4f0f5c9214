/*
 * Opens OpenDialogActivity on a temporary folder with the extras path, filt and mult, and checks
 * the rows it lists and the result it returns. The folder test walks from a folder row into the
 * folder and then picks a file in single mode. The multiple-choice test checks boxes and presses
 * OK. Rows are read through the adapter's getView, and clicks go through Robolectric's list shadow
 * after a fixed layout.
 */
package com.ralroren.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OpenDialogActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private OpenDialogActivity open(File dir, String filt, boolean mult) {
		// filt lists the allowed extensions separated by ';'; mult switches between a single pick
		// and checkboxes.
		Intent it = new Intent().putExtra("path", dir.getPath()).putExtra("filt", filt).putExtra("mult", mult);
		return Robolectric.buildActivity(OpenDialogActivity.class, it).setup().get();
	}

	private static ListView list(Activity a) {
		ListView lv = a.findViewById(R.id.listView1);
		// Lays out at a fixed size, so performItemClick finds child views to click.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		return lv;
	}

	private static String rowText(ListView lv, int i) {
		// Builds a fresh row with getView and no recycled view, so the text does not depend on
		// which rows are laid out.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void picksAFileInASubfolder() throws Exception {
		File root = tmp.newFolder("pick");
		new File(root, "sub").mkdir();
		new File(root, "sub/a.jpg").createNewFile();
		new File(root, "sub/b.txt").createNewFile();
		new File(root, "c.png").createNewFile();
		OpenDialogActivity a = open(root, "jpg;png;", false);
		ListView lv = list(a);
		// Lists two rows, sub and c.png, with the folder first; nothing in sub is listed yet.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("sub", rowText(lv, 0));
		// Clicking a folder row lists that folder; b.txt is filtered out, which leaves only a.jpg.
		Shadows.shadowOf(lv).performItemClick(0);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("a.jpg", rowText(lv, 0));
		// In single mode a click on a file ends the dialog, with the file's absolute path under
		// "path".
		Shadows.shadowOf(lv).performItemClick(0);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		assertEquals(new File(root, "sub/a.jpg").getAbsolutePath(), Shadows.shadowOf(a).getResultIntent().getStringExtra("path"));
		assertEquals(true, a.isFinishing());
	}

	@Test
	public void multiplePickReturnsTheCheckedFiles() throws Exception {
		File root = tmp.newFolder("mult");
		for (String n : new String[] {"a.jpg", "b.jpg", "c.jpg"})
			new File(root, n).createNewFile();
		OpenDialogActivity a = open(root, "jpg;", true);
		ListView lv = list(a);
		for (int i : new int[] {0, 2}) {
			// The boxes are clicked on views fresh from getView, so the result only matches if the
			// check state reaches the adapter and not just the view.
			CheckBox cb = lv.getAdapter().getView(i, null, lv).findViewById(R.id.checkBox1);
			cb.performClick();
		}
		// OK returns the checked files under "pathlist", in the order of the list: a.jpg, then
		// c.jpg.
		a.findViewById(R.id.btnOk).performClick();
		assertEquals(Arrays.asList(new File(root, "a.jpg").getAbsolutePath(), new File(root, "c.jpg").getAbsolutePath()),
				Shadows.shadowOf(a).getResultIntent().getStringArrayListExtra("pathlist"));
	}
}
