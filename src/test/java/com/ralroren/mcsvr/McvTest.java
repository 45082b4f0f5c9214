/*
 * Exercises the playback engine Mcv in a scratch folder. It builds a two-page work the way the
 * editor does, saves it as XML and loads it back field by field, moves its resource paths, and
 * plays it through a page turn and a time info box. It also covers the pure helpers for layering,
 * screen wrapping, cropping and day tags. The engine is static, so each test calls Init with the
 * edit flag it needs, and release stops any played work and calls Uninit so no state carries into
 * the next test. The playing tests let the engine's draw thread and the main looper run through
 * runUntil.
 */
package com.ralroren.mcsvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.AbsoluteLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McvTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private Context ctx;
	private AbsoluteLayout main, global;
	private Mcv played;

	@Before
	public void init() {
		ctx = RuntimeEnvironment.getApplication();
		main = new AbsoluteLayout(ctx);
		global = new AbsoluteLayout(ctx);
	}

	@After
	public void release() {
		if (played != null)
			played.release();
		Mcv.Uninit();
	}

	private void initEngine(boolean inEdit) {
		Mcv.Init(ctx, main, global, "", new DefaultMcSvr(), null, 1, 1, inEdit);
		// The flag also goes through setInEdit, which the wrap test later calls alone to reload
		// the file in edit mode.
		Mcv.setInEdit(inEdit);
	}

	/** Two pages of a text box, an image box, a clock and a time info box, built as the editor does. */
	private Mcv makeWork() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		// The picture is saved beside mcv.xml, so the image box's bare file name resolves from the
		// work's folder.
		try (FileOutputStream os = new FileOutputStream(new File(tmp.getRoot(), "pic.png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		Mcv mcv = Mcv.NewMcv(320, 160);
		mcv.Name = "测试节目";
		for (int p = 0; p < 2; p++) {
			Mcv.McvPage page = mcv.NewPage();
			page.Name = "页" + p;
			page.PlayTimeMode = Mcv.TPlayTimeMode.pmTimeLen;
			page.playtime = 1;
			page.borderRepeatCount = 6;
			page.editmode = "discopy;";
			Mcv.McvTextBox txt = (Mcv.McvTextBox) page.AddObj("McTextBox", null);
			txt.resetTxtList("第" + p + "页\nsecond");
			txt.fontcolor = Color.YELLOW;
			txt.borderWidth = 2;
			txt.borderColor = Color.RED;
			Mcv.McvImageBox img = (Mcv.McvImageBox) page.AddObj("McImageBox", "图" + p);
			img.AddPic("pic.png");
			img.scaletype = 2;
			img.m_srcdx = 5;
			// The clock is built by hand rather than through AddObj, so its type, name, size and
			// parent page must be set before it joins the page's list.
			Mcv.McvClockBox clock = mcv.new McvClockBox();
			clock.objtype = "McClockBox";
			clock.Name = "钟" + p;
			clock.left = 200;
			clock.width = clock.height = 100;
			clock.curcolor = Color.GREEN;
			clock.parentPage = page;
			page.objlist.add(clock);
			Mcv.McvTextBox info = (Mcv.McvTextBox) page.AddObj("McInfoBox", "时间" + p);
			info.infotype = "time";
			info.infomask = "[year]/[mm]/[dd] [week] [lunar]";
		}
		return mcv;
	}

	private String saveWork() throws Exception {
		String xml = new File(tmp.getRoot(), "mcv.xml").getPath();
		assertTrue(makeWork().Save(xml, true));
		return xml;
	}

	/** Lets the draw thread and the main looper run, as on the device, until done or 5 s. */
	private void runUntil(java.util.function.BooleanSupplier done) throws Exception {
		long t0 = System.currentTimeMillis();
		while (!done.getAsBoolean() && System.currentTimeMillis() - t0 < 5000) {
			Thread.sleep(20);
			// Sleeping gives the draw thread time to run, and idling runs whatever it posted to
			// the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Set while loading, not saved: a page's index and size, a PNG's transparency, a zoom of 0 as 1. */
	private static final java.util.Set<String> LOADED = java.util.Set.of("frompage", "PageWidth", "PageHeight",
			"IsTransparent", "zoom");

	private static void assertSameFields(Object a, Object b) throws Exception {
		// Walks up the class chain so that inherited fields are compared too, stopping at Object.
		for (Class<?> c = a.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Class<?> t = f.getType();
				// Only public instance fields of primitive, String or enum type are compared;
				// lists and object fields are checked elsewhere.
				if (!Modifier.isPublic(f.getModifiers()) || Modifier.isStatic(f.getModifiers())
						|| !(t.isPrimitive() || t == String.class || t.isEnum()))
					continue;
				// an empty string is not written, and reads back as ""
				Object x = f.get(a), y = f.get(b);
				if (!LOADED.contains(f.getName()))
					assertEquals(c.getSimpleName() + "." + f.getName(), x == null && t == String.class ? "" : x,
							y == null && t == String.class ? "" : y);
			}
		}
	}

	@Test
	public void savedWorkLoadsBackTheSame() throws Exception {
		initEngine(true);
		Mcv work = makeWork();
		work.initMusicBox();
		Mcv.McvSoundBox music = Mcv.getMusicBox();
		music.AddMusic("song.mp3");
		Mcv.McvSrcTv window = work.PageList.get(1).NewSrcTv();
		window.datetype1 = Mcv.McvDateType.dtEveryday;
		window.begintime = "08:00:00";
		window.endtime = "09:30:00";
		window.tag = 3;
		String xml = new File(tmp.getRoot(), "mcv.xml").getPath();
		assertTrue(work.Save(xml, true));
		Mcv back = Mcv.LoadMcvFromXml(xml);
		// The loaded work's folder is the XML file's folder with a trailing slash.
		assertEquals(tmp.getRoot().getPath() + "/", back.getDir());
		assertEquals(work.Name, back.Name);
		assertEquals(320, back.ScreenWidth);
		assertEquals(2, back.PageList.size());
		for (int p = 0; p < 2; p++) {
			Mcv.McvPage page = work.PageList.get(p), page2 = back.PageList.get(p);
			assertSameFields(page, page2);
			assertEquals(4, page2.objlist.size());
			for (int i = 0; i < 4; i++) {
				Mcv.McvObj o = page.objlist.get(i), o2 = page2.objlist.get(i);
				assertSame(o.getClass(), o2.getClass());
				assertSameFields(o, o2);
				assertEquals(o.getSrcCount(), o2.getSrcCount());
				for (int k = 0; k < o.getSrcCount(); k++)
					assertSameFields(o.getSrcItem(k), o2.getSrcItem(k));
			}
		}
		Mcv.McvSrcTv window2 = back.PageList.get(1).timelist.get(0);
		// The time window added to page 2 survives the save and load.
		assertEquals("08:00:00 09:30:00 3", window2.begintime + " " + window2.endtime + " " + window2.tag);
		// a loaded music box takes the place of the one playing, with a player of its own
		assertTrue(music != Mcv.getMusicBox());
		assertEquals("song.mp3", Mcv.getMusicBox().getSrcItem(0).getSrcFile());
		assertNotNull(Mcv.getMusicBox().mp0);
		// A missing file loads as null rather than throwing.
		assertNull(Mcv.LoadMcvFromXml(new File(tmp.getRoot(), "none.xml").getPath()));
	}

	@Test
	public void resourcePathsMoveToANewFolder() throws Exception {
		initEngine(true);
		Mcv back = Mcv.LoadMcvFromXml(saveWork());
		File moved = tmp.newFolder("moved");
		java.nio.file.Files.copy(new File(tmp.getRoot(), "pic.png").toPath(), new File(moved, "pic.png").toPath());
		assertTrue(back.ChangeResPath(moved.getPath() + "/"));
		// The image's source becomes the new folder followed by its file name.
		assertEquals(moved.getPath() + "/pic.png", back.PageList.get(0).FindObjByName("图0").getSrcItem(0).getSrcFile());
	}

	@Test
	public void playedWorkTurnsToSecondPageAfterPlayTime() throws Exception {
		initEngine(false);
		String xml = saveWork();
		long t0 = System.currentTimeMillis();
		played = Mcv.PlayMcv(xml);
		assertSame(played, Mcv.getCurPlayMcv());
		assertEquals(0, played.CurPageNo);
		Mcv.McvTextBox txt = (Mcv.McvTextBox) played.PageList.get(0).objlist.get(0);
		assertEquals(0, txt.getCurSrcIndex());
		runUntil(() -> played.CurPageNo != 0);
		assertEquals(1, played.CurPageNo);
		// The page's play time is 1 in time-length mode, so the turn comes no sooner than 1000 ms
		// after the start.
		assertTrue(System.currentTimeMillis() - t0 >= 1000);
		assertTrue(txt.IsPlayEnd());
		Mcv.McvTextBox txt2 = (Mcv.McvTextBox) played.PageList.get(1).objlist.get(0);
		assertEquals(0, txt2.getCurSrcIndex());
		played.Stop();
		// Stop leaves no current page, shown as -1, and ends the second page's text.
		assertEquals(-1, played.CurPageNo);
		assertTrue(txt2.IsPlayEnd());
	}

	@Test
	public void infoBoxFillsTimeMaskFromClock() throws Exception {
		initEngine(false);
		played = Mcv.PlayMcv(saveWork());
		Mcv.McvTextBox info = (Mcv.McvTextBox) played.PageList.get(0).objlist.get(3);
		runUntil(() -> info.txtlist.size() > 0);
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, hence the + 1, and DAY_OF_WEEK starts at 1, hence the -
		// 1 to index wday; the string follows the order of the mask's tags.
		String want = String.format("%d/%02d/%02d %s %s", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), Mcv.wday[cal.get(Calendar.DAY_OF_WEEK) - 1], new Lunar(cal));
		assertEquals(want, info.txtlist.get(0).txt);
	}

	@Test
	public void objectsOverVideoGoOnTopLayerAndFollowOrder() {
		initEngine(true);
		Mcv mcv = Mcv.NewMcv(640, 360);
		Mcv.McvPage page = mcv.NewPage();
		Mcv.McvVideoBox video = mcv.new McvVideoBox();
		video.objtype = "McVideoBox";
		video.Name = "视频";
		video.width = 320;
		video.height = 180;
		page.objlist.add(video);
		Mcv.McvObj over = page.AddObj("McTextBox", null);
		Mcv.McvObj aside = page.AddObj("McTextBox", null);
		aside.Resize(400, 200, 100, 30);
		// The first refresh returns true and puts only the box over the video on layer 2, while
		// the box placed beside the video stays on layer 0.
		assertTrue(page.RefreshLayer());
		assertEquals(2, over.layno);
		assertEquals(0, aside.layno);
		assertTrue(mcv.IsHasTopLayer());
		page.sendBack(over);
		assertSame(over, page.objlist.get(0));
		assertEquals(0, over.layno);
		page.bringFront(video);
		assertSame(video, page.objlist.get(2));
		// With the video moved to the end of the list, a refresh returns false.
		assertFalse(page.RefreshLayer());
	}

	@Test
	public void wrapModeMovesObjectsPastClientWidthDown() throws Exception {
		initEngine(false);
		Mcv.TPlayParam params = Mcv.getParams();
		params.wrapMode = 1;
		params.clientScreenWidth = 1280;
		params.clientScreenHeight = 720;
		try {
			Mcv mcv = Mcv.NewMcv(2560, 360);
			Mcv.McvPage page = mcv.NewPage();
			page.AddObj("McImageBox", "右").Resize(1500, 10, 100, 100);
			page.AddObj("McImageBox", "左").Resize(100, 10, 100, 100);
			String xml = new File(tmp.getRoot(), "mcv.xml").getPath();
			assertTrue(mcv.Save(xml, false));
			Mcv.McvPage back = Mcv.LoadMcvFromXml(xml).PageList.get(0);
			// With a client width of 1280, the 2560-wide page wraps: x 1500 moves left by 1280 to
			// 220 and down by the page's 360, so top 10 becomes 370, while x 100 stays where it
			// is.
			assertEquals(220, back.FindObjByName("右").left);
			assertEquals(370, back.FindObjByName("右").top);
			assertEquals(100, back.FindObjByName("左").left);
			Mcv.setInEdit(true);
			// In edit mode the same file loads without wrapping.
			assertEquals(1500, Mcv.LoadMcvFromXml(xml).PageList.get(0).FindObjByName("右").left);
		} finally {
			// The play parameters are shared static state, so they are reset even when an assert
			// fails.
			params.wrapMode = params.clientScreenWidth = params.clientScreenHeight = 0;
		}
	}

	@Test
	public void cropRectCentresZoomsAndMoves() {
		Rect r = new Rect();
		Mcv.getCropSrcRect(400, 200, r, 100, 100, 0, 0, 1);
		// A 100x100 target on a 400x200 source at zoom 1 takes the largest square, 200 high,
		// centred, which spans x 100 to 300.
		assertEquals(new Rect(100, 0, 300, 200), r);
		Mcv.getCropSrcRect(400, 200, r, 100, 100, 0, 0, 2);
		// Zoom 2 halves the square to 100, still centred: x 150 to 250 and y 50 to 150.
		assertEquals(new Rect(150, 50, 250, 150), r);
		Mcv.getCropSrcRect(400, 200, r, 100, 100, -10, 5, 2);
		// The offsets shift the window, x by -10 to 140 and y by 5 to 55.
		assertEquals(new Rect(140, 55, 240, 155), r);
	}

	@Test
	public void dayTagsAreWeekdayNamesInAnyCase() {
		assertTrue(Mcv.IsValidTimeTag("MON"));
		assertTrue(Mcv.IsValidTimeTag("周日"));
		assertTrue(Mcv.IsValidTimeTag("星期六"));
		// English in upper case and both Chinese day forms are accepted; an unknown day name is
		// not.
		assertFalse(Mcv.IsValidTimeTag("周八"));
	}
}
