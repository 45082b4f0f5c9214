/*
 * Drives the editor through its notice box and video box panels and checks the model left behind.
 * The notice test builds a box from one video, then adds, replaces and deletes images and videos,
 * reading the panel's counter and the box's sources after each step, and sets video and image
 * styles through their dialogs. The video test loads a saved work with two videos, steps through
 * them, replaces one through the gallery list, adds and deletes one, and sets border and volume.
 * Each click acts on the item the previous step left current, so the order of calls matters.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralroren.mcsvr.ImageAni;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.photo.PhotoActivity;

import org.junit.Test;

public class EditorNoticeVideoTest extends EditorToolCase {

	/**
	 * Reads the shown text of a TextView in the editor, used here for counters such as "2/3".
	 */
	private String text(int id) {
		return ((TextView) ed.findViewById(id)).getText().toString();
	}

	/** Each source of the notice box: its type letter and files. */
	private static String sources(Mcv.McvNoticeBox nb) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nb.getSrcCount(); i++) {
			Mcv.McvSrcNotice s = (Mcv.McvSrcNotice) nb.getSrcItem(i);
			// A video source shows as "video" plus its file name and any other source as "img"
			// followed by its image names, so a video followed by a two-image source reads "video
			// v1.mp4 | img p1.png p2.png".
			sb.append(i > 0 ? " | " : "").append(s.srctype == Mcv.TSrcType.src_video ? "video " + name(s.getSrcFile()) : "img");
			// imglist may be null, as for a video source, and then no names are added.
			for (int j = 0; s.imglist != null && j < s.imglist.size(); j++)
				sb.append(" ").append(name(((Mcv.McvSrcImage) s.imglist.get(j)).getSrcFile()));
		}
		return sb.toString();
	}

	private static String name(String path) {
		// Keeps the text after the last '/', or the whole path when there is none, since
		// lastIndexOf gives -1 and -1 + 1 is 0.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Clicks the button, then answers the VideoGalleryActivity start with RESULT_OK and the path
	 * under the "file" extra.
	 */
	private void video(int button, String file) {
		click(ed, button);
		answer(VideoGalleryActivity.class, Activity.RESULT_OK, new Intent().putExtra("file", file));
	}

	/**
	 * Same pattern for PhotoActivity, with the paths as a String array under the "list" extra.
	 */
	private void photos(int button, String... files) {
		click(ed, button);
		answer(PhotoActivity.class, Activity.RESULT_OK, new Intent().putExtra("list", files));
	}

	@Test
	public void noticeBoxTakesImagesAndVideosAndItsStyle() throws Exception {
		newWork(640, 480);
		String v1 = media("v1.mp4"), v2 = media("v2.mp4"), v3 = media("v3.mp4");
		String p1 = media("p1.png"), p2 = media("p2.png"), p3 = media("p3.png");
		click(ed, R.id.btnAddObj);
		click(dialog(), R.id.btnAddNotice);
		// The video answer comes right after the notice button, and the new box is the page's only
		// object, index 0.
		answer(VideoGalleryActivity.class, Activity.RESULT_OK, new Intent().putExtra("file", v1));
		Mcv.McvNoticeBox nb = (Mcv.McvNoticeBox) page().objlist.get(0);
		assertTrue(ed.findViewById(R.id.pnl_notice).isShown());
		assertEquals("1/1", text(R.id.textNoticeNo));

		// images go into a new image source after the video, each a page of the box
		photos(R.id.btnAddNoticeImg, p1, p2);
		assertEquals("video v1.mp4 | img p1.png p2.png", sources(nb));
		// Each image counts as its own page, so one video plus two images gives three, and the
		// counter moves to the last.
		assertEquals("3/3", text(R.id.textNoticeNo));
		click(ed, R.id.btnPrevNotice);
		assertEquals("2/3", text(R.id.textNoticeNo));
		// With the counter on 2/3, the first image, editing puts p3 in p1's place and keeps the
		// order.
		photos(R.id.btnEditNotice2, p3);
		assertEquals("video v1.mp4 | img p3.png p2.png", sources(nb));
		click(ed, R.id.btnPrevNotice);
		assertEquals("1/3", text(R.id.textNoticeNo));
		// On 1/3 the same edit button targets the video source, and v2 replaces v1.
		video(R.id.btnEditNotice2, v2);
		assertEquals("video v2.mp4 | img p3.png p2.png", sources(nb));
		assertFalse("a new video closes the panel", ed.findViewById(R.id.pnl_notice).isShown());
		// The tap reopens the panel so the counter can be stepped to the last item.
		tap(100, 100);
		click(ed, R.id.btnNextNotice);
		click(ed, R.id.btnNextNotice);
		assertEquals("3/3", text(R.id.textNoticeNo));
		// Adding a video from the last page appends a new video source after the image source,
		// giving four pages.
		video(R.id.btnAddNoticeVideo, v3);
		assertEquals("video v2.mp4 | img p3.png p2.png | video v3.mp4", sources(nb));
		assertEquals("4/4", text(R.id.textNoticeNo));

		// the video's style: border and volume
		click(ed, R.id.btnImgStyle2);
		DialogVideoStyle vs = (DialogVideoStyle) dialog();
		click(vs, R.id.btnBorderInc);
		click(vs, R.id.btnBorderColor);
		pickColour(6);
		((SeekBar) vs.findViewById(R.id.txtVolume)).setProgress(40);
		click(vs, R.id.btnClose);
		// Border width is kept on the box, not per source: one increment gives 1 here, and the
		// image dialog's increment below brings it to 2.
		assertEquals(1, nb.borderWidth);
		assertEquals(0xff00ff00, nb.borderColor);
		// Volume is per source: seek bar progress 40 becomes 0.4 on index 2, the v3 source just
		// added.
		assertEquals(0.4f, ((Mcv.McvSrcNotice) nb.getSrcItem(2)).volume, 0.001f);
		assertFalse("a change closes the panel", ed.findViewById(R.id.pnl_notice).isShown());

		tap(100, 100);
		// Deleting removes the v3 source and leaves the counter on 2/3; the second delete removes
		// p3, the current image.
		click(ed, R.id.btnDelNotice2);
		assertEquals("video v2.mp4 | img p3.png p2.png", sources(nb));
		assertEquals("2/3", text(R.id.textNoticeNo));
		click(ed, R.id.btnDelNotice2);
		assertEquals("video v2.mp4 | img p2.png", sources(nb));

		// an image's style: border, animation and play time
		click(ed, R.id.btnImgStyle2);
		DialogImgStyle is = (DialogImgStyle) dialog();
		click(is, R.id.btnBorderInc);
		((Spinner) is.findViewById(R.id.anilist1)).setSelection(2);
		// idle lets the spinner's selection callback run before the next click.
		idle();
		click(is, R.id.btnFontInc);
		click(is, R.id.btnClose);
		assertEquals(2, nb.borderWidth);
		// The mode is looked up from the id of the third entry in aniNameList, matching spinner
		// position 2.
		assertEquals(ImageAni.getAniModeById(ImageAni.aniNameList[2].id), nb.animode);
		assertEquals(6, (int) nb.getCurSrc().playtime);
		assertFalse(ed.findViewById(R.id.pnl_notice).isShown());
	}

	@Test
	public void videoBoxChangesAddsAndDeletesItsVideos() throws Exception {
		// One 640x480 page with a video box holding a.mp4 and b.mp4 at volume 1; the named media
		// files are passed along with the XML.
		savedWork("<mcv version=\"100\" screenwidth=\"640\" screenheight=\"480\"><page playtime=\"15\">"
				+ "<obj objtype=\"McVideoBox\" name=\"v\" left=\"40\" top=\"40\" width=\"320\" height=\"180\">"
				+ "<src file=\"a.mp4\" volume=\"1\"/><src file=\"b.mp4\" volume=\"1\"/></obj></page></mcv>", "a.mp4", "b.mp4");
		final Mcv.McvVideoBox vb = (Mcv.McvVideoBox) page().objlist.get(0);
		// Waits until the box reports source 0 as current before tapping it.
		waitFor(() -> vb.getCurSrcIndex() == 0);
		tap(100, 100);
		assertTrue(ed.findViewById(R.id.pnl_video).isShown());
		assertEquals("1/2", text(R.id.textVideoNo));
		click(ed, R.id.btnNextVideo);
		assertEquals("2/2", text(R.id.textVideoNo));
		// Next on the last video leaves the counter at 2/2 rather than wrapping.
		click(ed, R.id.btnNextVideo);
		assertEquals("2/2", text(R.id.textVideoNo));
		click(ed, R.id.btnPrevVideo);
		assertEquals("1/2", text(R.id.textVideoNo));

		// the video gallery lists the media store's videos
		String c = media("c.mp4");
		// The media store gets one row whose DATA column is c's path, so the gallery lists one
		// item.
		mediaStore(new Object[] { MediaStore.Video.Media.DATA, c });
		click(ed, R.id.btnEditVideo2);
		// The started intent is kept so the gallery's result can be delivered back against it.
		Intent it = shadowOf(ed).getNextStartedActivity();
		VideoGalleryActivity gallery = open(VideoGalleryActivity.class, it);
		((ListView) gallery.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// The result code and intent the gallery set after the item click are handed to the editor
		// as the activity result.
		shadowOf(ed).receiveResult(it, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		idle();
		// The pick replaces source 0, the current video.
		assertEquals(c, vb.getSrcItem(0).getSrcFile());
		tap(100, 100);

		// Adding appends d.mp4 as the third source and moves the counter to it.
		video(R.id.btnAddVideoVideo, media("d.mp4"));
		assertEquals("3/3", text(R.id.textVideoNo));
		assertEquals("d.mp4", name(vb.getSrcItem(2).getSrcFile()));
		// Deleting on 3/3 removes d.mp4, leaving b.mp4 at index 1.
		click(ed, R.id.btnDelVideo2);
		assertEquals("2/2", text(R.id.textVideoNo));
		assertEquals("b.mp4", name(vb.getSrcItem(1).getSrcFile()));

		click(ed, R.id.btnVideoSet);
		DialogVideoStyle vs = (DialogVideoStyle) dialog();
		click(vs, R.id.btnBorderInc);
		click(vs, R.id.btnBorderInc);
		// Two increments and one decrement leave the width at 1.
		click(vs, R.id.btnBorderDec);
		((SeekBar) vs.findViewById(R.id.txtVolume)).setProgress(30);
		click(vs, R.id.btnClose);
		assertEquals(1, vb.borderWidth);
		// Progress 30 sets 0.3 on both sources of the video box.
		assertEquals(0.3f, ((Mcv.McvSrcVideo) vb.getSrcItem(0)).volume, 0.001f);
		assertEquals(0.3f, ((Mcv.McvSrcVideo) vb.getSrcItem(1)).volume, 0.001f);
	}
}
