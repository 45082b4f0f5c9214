/*
 * Checks the work's music box in the editor. The music panel is opened from the Other dialog.
 * Songs are added from the media list, the file picker and the recorder through MusicActivity, and
 * the picker's result is handed back by hand. Then the counter is stepped, a song deleted, the
 * volume muted, the step time set and the list cleared. Songs are read from Mcv.getMusicBox and
 * named by their file name.
 */
package com.ralroren.mcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.mcsvr.Mcv;
import com.ralroren.share.OpenDialogActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class EditorMusicTest extends EditorToolCase {

	private String no() {
		return ((TextView) ed.findViewById(R.id.textMusicNo)).getText().toString();
	}

	/**
	 * The intent of the last music picker started; back needs it to deliver the result.
	 */
	private Intent asked;

	/** The music picker that button opens. */
	private MusicActivity music(int button) {
		click(ed, button);
		asked = shadowOf(ed).getNextStartedActivity();
		return open(MusicActivity.class, asked);
	}

	/** The picker's answer, handed back to the editor. */
	private void back(MusicActivity m) {
		assertTrue(m.isFinishing());
		aMomentLater();
		shadowOf(ed).receiveResult(asked, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		idle();
	}

	private static String song(int i) {
		String f = Mcv.getMusicBox().getSrcItem(i).getSrcFile();
		// Only the file name after the last slash is compared.
		return f.substring(f.lastIndexOf('/') + 1);
	}

	@Test
	public void musicFromTheListTheFilePickerAndTheRecorder() throws Exception {
		// Every media file reports 180000 ms, so the player can open the test's files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		newWork(640, 480);
		String a = media("a.mp3"), b = media("b.wav"), c = media("c.mp3"), d = media("d.mp3"), rec = media("rec.amr");
		// Only a has its own duration, 185000 ms, which the list shows as 03:05.
		mediaStore(new Object[] { MediaStore.Audio.Media._ID, 1, MediaStore.Audio.Media.TITLE, "A", MediaStore.Audio.Media.DATA, a, MediaStore.Audio.Media.DURATION, 185000 },
				new Object[] { MediaStore.Audio.Media._ID, 2, MediaStore.Audio.Media.TITLE, "B", MediaStore.Audio.Media.DATA, b },
				new Object[] { MediaStore.Audio.Media._ID, 3, MediaStore.Audio.Media.TITLE, "C", MediaStore.Audio.Media.DATA, c });
		click(ed, R.id.btnOther);
		click(dialog(), R.id.btnMute);
		assertTrue(ed.findViewById(R.id.pnl_music).isShown());
		assertEquals("0/0", no());

		MusicActivity m = music(R.id.btnEditMusic);
		ListView list = (ListView) m.findViewById(R.id.music_listview);
		// The wav row is not listed, so row 1 is C.
		assertEquals("a wav is left out", 2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1.A", ((TextView) row.findViewById(R.id.musicname_tv)).getText().toString());
		assertEquals("03:05", ((TextView) row.findViewById(R.id.duration_tv)).getText().toString());
		// Picking row 1 puts c.mp3 in as the first song.
		list.performItemClick(null, 1, 1);
		back(m);
		assertEquals("1/1", no());
		assertEquals("c.mp3", song(0));

		m = music(R.id.btnAddMusic);
		click(m, R.id.btnOpenFile);
		Intent it = shadowOf(m).getNextStartedActivity();
		assertEquals(OpenDialogActivity.class.getName(), it.getComponent().getClassName());
		shadowOf(m).receiveResult(it, Activity.RESULT_OK, new Intent().putExtra("path", d));
		back(m);
		assertEquals("2/2", no());
		assertEquals("d.mp3", song(1));

		m = music(R.id.btnAddMusic);
		click(m, R.id.btnRecSound);
		it = shadowOf(m).getNextStartedActivity();
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, it.getAction());
		mediaStore(new Object[] { MediaStore.Images.Media.DATA, rec });
		// The recorder's Uri is looked up in the media store, which gives the path rec.amr.
		shadowOf(m).receiveResult(it, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/audio/media/7")));
		back(m);
		assertEquals("3/3", no());
		assertEquals("rec.amr", song(2));

		// The counter wraps: next from 3/3 goes to 1/3, and prev from 1/3 goes to 3/3.
		click(ed, R.id.btnNextMusic);
		assertEquals("1/3", no());
		click(ed, R.id.btnPrevMusic);
		assertEquals("3/3", no());
		click(ed, R.id.btnPrevMusic);
		assertEquals("2/3", no());
		// Deleting at 2/3 removes d.mp3, so rec.amr moves to index 1.
		click(ed, R.id.btnDelMusic);
		assertEquals("2/2", no());
		assertEquals("rec.amr", song(1));

		AudioManager am = (AudioManager) ed.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		// Mute sets the music volume to 0; the second click gives back the 6 it had.
		click(ed, R.id.btnMute);
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		click(ed, R.id.btnMute);
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		EditText step = (EditText) ed.findViewById(R.id.editMusicStepTime);
		step.setText("20");
		step.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("the keyboard's Done keeps the typed time", 20, Mcv.getMusicBox().steptime);
		click(ed, R.id.btnMusicOk);
		assertEquals(20, Mcv.getMusicBox().steptime);
		assertFalse(ed.findViewById(R.id.pnl_music).isShown());

		click(ed, R.id.btnOther);
		click(dialog(), R.id.btnMute);
		// Clear empties the list, so the counter reads 0/0.
		click(ed, R.id.btnClearMusic);
		assertEquals("0/0", no());
	}
}
