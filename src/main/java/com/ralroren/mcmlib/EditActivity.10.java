package com.ralroren.mcmlib;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;

/**
 * Editing screen that works on the image, notice and video boxes of the current page and on the
 * shared music box. Each box has its own counter text.
 */
public class EditActivity extends BaseActivity  implements IMcSvrActivity {


	TextView m_textImgNo = null, m_textMusicNo = null;
	EditText m_editMusicStepTime = null;

	Button btnMute = null;

	TextView m_textNoticeNo = null, m_textVideoNo = null;

	private Mcv.McvObj m_curObj = null;

	protected Mcv mcv = null;
	

	private int m_maxtxtno = 100;
	protected String usermcvdir = "";

	int isNeedRestart = 0;

	private Mcv.McvImageBox m_imgbox = null;
	private Mcv.McvNoticeBox m_noticebox = null;
	private Mcv.McvVideoBox m_videobox = null;
	public boolean IsMute = false;
	public int lastVolume = 50;

	// -----------------------------------图片操作---------------------------------

	// 【替换】图片
	boolean ReplaceImage(final String jpgfile) {
		if (jpgfile == null || !McFileUtils.IsExists(jpgfile))
			return false;
		if (m_curObj == null)
			return false;

		Mcv.McvImageBox imgbox = (Mcv.McvImageBox) m_curObj;
		int curImg = imgbox.getCurSrcIndex();
		if (curImg < 0)
			return false;
		Mcv.McvSrcImage srcitem = (Mcv.McvSrcImage) imgbox.getSrcItem(curImg);
		if (srcitem == null)
			return false;
		setCurPageEdit(true);
		srcitem.setSrcFile(checkCameraImage(srcitem.getSrcFile(), jpgfile));
		imgbox.clearMove();
		// The scale type follows editmode: "mark;" gives 0, "crop;" gives 2, anything else gives
		// 1. If both "mark;" and "crop;" appear, "mark;" wins.
		if (imgbox.editmode.indexOf("mark;") >= 0)
			imgbox.setScaletype(0);
		else if (imgbox.editmode.indexOf("crop;") >= 0) {
			imgbox.setScaletype(2);
			if (imgbox.editmode.indexOf("resize") >= 0)
				showMsgBox(Global.ss(R.string.szsfdztdtp));
		} else
			imgbox.setScaletype(1);
		imgbox.Refresh();

		return true;
	}

	// 【增加】图片
	boolean AddImage(final String jpgfile) {
		if (jpgfile == null || !McFileUtils.IsExists(jpgfile))
			return false;
		if (m_curObj == null)
			return false;

		Mcv.McvImageBox imgbox = (Mcv.McvImageBox) m_curObj;

		// Playback is paused before the picture list changes.
		if (mcv != null)
			mcv.Pause();

		String filename = checkCameraImage("", jpgfile);

		// The text counter is pushed into Mcv before AddPic and read back after, so it carries
		// over to the next add.
		Mcv.setMaxtxtno(m_maxtxtno);
		imgbox.AddPic(filename);
		// Show the image just appended.
		GotoImg(imgbox.getSrcCount() - 1);
		m_maxtxtno = Mcv.getMaxtxtno();

		setCurPageEdit(true);
		mcv.Refresh();
		return true;
	}

	// 删除当前图片
	void DoDelPic() {
		if (m_imgbox == null)
			return;
		m_imgbox.getSrcCount();
		int cursrc = m_imgbox.getCurSrcIndex();
		if (cursrc < 0)
			return;
		m_imgbox.DelPic(cursrc);
		// After DelPic the same index holds the following image. If the last image was removed,
		// step back one. If none are left, GotoImg is not called, so the view and counter are
		// refreshed here.
		if (cursrc < m_imgbox.getSrcCount())
			GotoImg(cursrc); // 切换到原来位置的图片
		else if (m_imgbox.getSrcCount() > 0) {
			if (cursrc >= 1)
				GotoImg(cursrc - 1); // 切换到前一张图
		} else {
			mcv.Refresh();
			RefreshImgNo();
		}
	}

	void DoPrevImg() {
		if (m_imgbox == null)
			return;
		int cursrc = m_imgbox.getCurSrcIndex();
		if (cursrc <= 0)
			return;
		GotoImg(cursrc - 1);
	}

	void DoNextImg() {
		if (m_imgbox == null)
			return;
		int cursrc = m_imgbox.getCurSrcIndex();
		if (cursrc + 1 >= m_imgbox.getSrcCount())
			return;
		GotoImg(cursrc + 1);
	}

	void RefreshImgNo() {
		if (m_imgbox == null)
			return;
		String s = String.format("%d/%d", m_imgbox.getCurSrcIndex() + 1,
				m_imgbox.getSrcCount());
		m_textImgNo.setText(s);
	}

	void GotoImg(int ii) {
		if (m_imgbox == null)
			return;
		if (m_imgbox.StartImage(ii)) {
			if (mcv != null) {
				mcv.Refresh();
				RefreshImgNo();
			}
		}
	}

	void delNoticeSrc(Mcv.McvSrcNotice srcitem) {
		if (srcitem.imglist != null && srcitem.imglist.size() > 0) {
			for (int ii = 0; ii < srcitem.imglist.size(); ii++) {
				String file = ((Mcv.McvSrcImage) srcitem.imglist.get(ii))
						.getSrcFile();
				// Only files under usermcvdir are deleted; other files stay on disk.
				if (file.startsWith(usermcvdir))
					deleteFile(file);
			}
			srcitem.imglist.clear();
			srcitem.imgcount = 0;
		}
	}

	// 【替换】或者【增加】当前对象的图片
	// IsAddNew=true表示增加图片，否则替换当前图片
	boolean ReplaceNoticeImage(String jpglist[], boolean IsAddNew) {
		if (m_noticebox == null)
			return false;
		if (jpglist == null) {
			return false;
		}
		int cursrc, curim;
		Mcv.McvSrcNotice srcitem;
		// New images go into the current source when it is an image source. Otherwise a new image
		// source is appended and becomes the target.
		if (IsAddNew) { // 增加图片内容
			srcitem = (Mcv.McvSrcNotice) m_noticebox.getSrcItem(m_noticebox
					.getCurSrcIndex());
			if (srcitem != null && srcitem.srctype == Mcv.TSrcType.src_img) {
				cursrc = m_noticebox.getCurSrcIndex();
			} else {
				srcitem = m_noticebox.addSrc(Mcv.TSrcType.src_img);
				cursrc = m_noticebox.getSrcCount() - 1;
			}
		} else {
			cursrc = m_noticebox.getCurSrcIndex();
			srcitem = (Mcv.McvSrcNotice) m_noticebox.getSrcItem(cursrc);
		}

		if (srcitem == null)
			return false;
		setCurPageEdit(true);

		if (!IsAddNew) { // 替换图片
			curim = m_noticebox.getCurSubSrcIndex();
			Mcv.McvSrcImage oldim = (Mcv.McvSrcImage) srcitem
					.getSubItem(curim);
			// 同时更新预览中的子图片
			if (oldim != null) {
				// Replacing uses only the first file in the list. Unlike adding, it does not go
				// through checkCameraImage.
				String filename = jpglist[0];
				oldim.setSrcFile(filename);
				// The preview's piclist must match the source item at the same sub index, or the
				// preview shows the old picture.
				m_noticebox.piclist.get(curim).setSrcFile(filename);
				m_noticebox.ShowSubSrc(curim);
				mcv.Refresh();
				return true;
			} else
				return false;
		} else {
			for (int ii = 0; ii < jpglist.length; ii++) {
				String filename = checkCameraImage("", jpglist[ii]);
				Mcv.McvSrcImage oldim = srcitem.newSrcImage();
				oldim.setSrcFile(filename);
				srcitem.imglist.add(oldim);
			}
			// imgcount is kept equal to the list size.
			srcitem.imgcount = srcitem.imglist.size();
		}

		m_noticebox.Clear();

		// 更新预览窗口的图元(m_noticebox)
		if (IsAddNew) {
			m_noticebox.ShowNotice(cursrc);
			// Show the last sub page, which holds the last image added.
			m_noticebox.ShowSubSrc(srcitem.getSubCount() - 1);
			RefreshNoticeNo();
		} else
			m_noticebox.Refresh();
		mcv.Refresh();
		return true;
	}

	// 【替换】当前对象的视频
	boolean ReplaceNoticeVideo(final String srcfile) {
		if (m_noticebox == null)
			return false;

		int cursrc = m_noticebox.getCurSrcIndex();
		if (cursrc < 0)
			return false;
		Mcv.McvSrcNotice srcitem = (Mcv.McvSrcNotice) m_noticebox
				.getSrcItem(cursrc);
		if (srcitem == null)
			return false;
		srcitem.setSrcFile(srcfile);
		m_noticebox.Refresh();
		mcv.Refresh();
		setCurPageEdit(true);
		return true;
	}

	// 添加视频（在第二层）
	boolean AddNoticeVideo(final String videoname) {
		if (m_noticebox == null)
			return false;

		Mcv.McvSrcNotice srcitem = m_noticebox.addSrc(Mcv.TSrcType.src_video);
		srcitem.setSrcFile(videoname);
		// Only the value read after the layer check and the new source is shown is used. When a
		// top layer is present it is reset and a forced refresh runs.
		boolean bRec = mcv.IsHasTopLayer();
		mcv.CheckRefreshLayer();
		m_noticebox.ShowNotice(m_noticebox.getSrcCount() - 1);
		bRec = mcv.IsHasTopLayer();
		if (bRec) {
			mcv.ResetTopLayer();
			isNeedRestart = 3;
			mcv.Refresh(true);
		}
		RefreshNoticeNo();
		setCurPageEdit(true);
		return true;
	}

	void DoPrevNotice() {
		if (m_noticebox == null)
			return;
		int cursrc = m_noticebox.getCurSrcIndex();
		if (cursrc <= 0)
			return;
		GotoNotice(cursrc - 1);
	}

	void DoNextNotice() {
		if (m_noticebox == null)
			return;
		int cursrc = m_noticebox.getCurSrcIndex();
		if (cursrc + 1 >= m_noticebox.getSrcCount())
			return;
		GotoNotice(cursrc + 1);
	}

	void DoPrevNotice(boolean bSubPage) {
		if (m_noticebox == null)
			return;
		int cursrc = m_noticebox.getCurSrcIndex();
		if (cursrc < 0)
			return;

		Mcv.McvSrcNotice srcitem = (Mcv.McvSrcNotice) m_noticebox
				.getCurSrc();

		// Step within the current source's sub pages first. Only at sub page 0 does it move to the
		// previous source.
		if (bSubPage) { // 切换到前一个子页
			int subs = m_noticebox.getCurSubSrcIndex();
			if (subs > 0) {
				m_noticebox.ShowSubSrc(subs - 1);
				mcv.Refresh();
				RefreshNoticeNo();
				return;
			}
		}

		if (cursrc <= 0)
			return;
		// The previous source opens on its last sub page, so paging backward runs through pages in
		// reverse order.
		GotoNotice(cursrc - 1);
		srcitem = (Mcv.McvSrcNotice) m_noticebox.getCurSrc();
		if (srcitem.getSubCount() > 1)
			m_noticebox.ShowSubSrc(srcitem.getSubCount() - 1); // 最后一个子页
	}

	void DoNextNotice(boolean bSubPage) {
		if (m_noticebox == null)
			return;
		int cursrc = m_noticebox.getCurSrcIndex();
		if (cursrc + 1 > m_noticebox.getSrcCount())
			return;

		if (bSubPage) { // 切换到下一个子页
			int subs = m_noticebox.getCurSubSrcIndex();
			if (subs >= 0) {
				subs++;
				// When the current source has no more sub pages, move to the start of the next
				// source.
				if (subs < m_noticebox.getCurSubSrcCount()) {
					m_noticebox.ShowSubSrc(subs);
					mcv.Refresh();
					RefreshNoticeNo();
					return;
				}
			}
		}

		if (cursrc + 1 < m_noticebox.getSrcCount())
			GotoNotice(cursrc + 1);
	}

	void RefreshNoticeNo() {
		if (m_noticebox == null)
			return;
		m_noticebox.getCurSrc();
		int sno = 0;
		int cntall = 0;
		for (int ii = 0; ii < m_noticebox.getSrcCount(); ii++) {
			int scnt = m_noticebox.getSrcItem(ii).getSubCount();
			if (scnt <= 0) {
				sno = cntall;
				scnt = 1;
			} else if (ii == m_noticebox.getCurSrcIndex())
				sno = cntall + m_noticebox.getCurSubSrcIndex();
			cntall += scnt;
		}
		// The counter counts pages across all sources, and a source with no sub items counts as
		// one page. With sub counts 3, 0, 2 and the current source at index 2, sub index 1, the
		// text is "6/6".
		String s = String.format("%d/%d", sno + 1, cntall);
		m_textNoticeNo.setText(s);
	}

	void GotoNotice(int jj) {
		if (m_noticebox == null)
			return;
		// Save the current step before switching, since ShowNotice changes the current source.
		saveNoticeStep();
		if (m_noticebox.ShowNotice(jj)) {
			if (mcv != null) {
				mcv.Refresh();
				RefreshNoticeNo();
				// Video sources also need their cover refreshed.
				if (m_noticebox.getSrcItem(jj).getSrcType() == Mcv.TSrcType.src_video) {
					RefreshVideoCover(1);
				}
			}
		}
	}

	void DoPrevVideo() {
		if (m_videobox == null)
			return;
		int cursrc = m_videobox.getCurSrcIndex();
		if (cursrc < 0)
			return;
		m_videobox.getCurSrc();
		if (cursrc > 0) {
			GotoVideo(cursrc - 1);
			m_videobox.getCurSrc();
		}
	}

	void DoNextVideo() {
		if (m_videobox == null)
			return;
		int cursrc = m_videobox.getCurSrcIndex();
		if (cursrc + 1 > m_videobox.getSrcCount())
			return;

		if (cursrc + 1 < m_videobox.getSrcCount())
			GotoVideo(cursrc + 1);
	}

	void DoSetVideo() {
		if (m_videobox == null || m_videobox.getSrcCount() == 0)
			return;
		doSetVideoStyle(m_videobox, null, m_videobox.getCurSrcIndex());
	}
	
	void GotoVideo(int kk) {
		if (m_videobox == null)
			return;
		if (m_videobox.StartVideo(kk)) {
			if (mcv != null) {
				mcv.Refresh();
				RefreshVideoNo();
			}
		}
	}

	void RefreshVideoNo() {
		if (m_videobox == null)
			return;
		int sno = m_videobox.getCurSrcIndex();
		int cntall = m_videobox.getSrcCount();
		String s = String.format("%d/%d", sno + 1, cntall);
		m_textVideoNo.setText(s);
	}

	void DoChangeVideo() {
		if (m_videobox == null)
			return;
		int cursrc = m_videobox.getCurSrcIndex();
		if (cursrc < 0)
			return;

		Mcv.McvSrcVideo videoitem = (Mcv.McvSrcVideo) m_videobox
				.getSrcItem(cursrc);

		Intent i = new Intent(this, VideoGalleryActivity.class);
		// Request code 10 is used here and 11 in DoAddVideo; the two codes keep change and add
		// results apart.
		startActivityForResult(i, 10);
	}

	/**
	 * 替换视频
	 */
	boolean ReplaceVideo(final String videoname) {
		if (m_videobox == null)
			return false;
		int cursrc = m_videobox.getCurSrcIndex();
		if (cursrc < 0)
			return false;
		Mcv.McvSrcVideo videoitem = (Mcv.McvSrcVideo) m_videobox
				.getSrcItem(cursrc);
		if (videoitem == null)
			return false;
		videoitem.setSrcFile(videoname);
		m_videobox.Refresh();
		mcv.Refresh();
		setCurPageEdit(true);

		return true;
	}

	/**
	 * 添加视频
	 */
	boolean AddVideo(final String videoname) {
		if (m_videobox == null)
			return false;
		m_videobox.addSrc().setSrcFile(videoname);
		// Same top-layer handling as AddNoticeVideo.
		boolean bRec = mcv.IsHasTopLayer();
		mcv.CheckRefreshLayer();
		m_videobox.StartVideo(m_videobox.getSrcCount() - 1);
		bRec = mcv.IsHasTopLayer();
		if (bRec) {
			mcv.ResetTopLayer();
			isNeedRestart = 3;
			mcv.Refresh(true);
		}
		RefreshVideoNo();
		setCurPageEdit(true);
		return true;
	}

	void DoAddVideo() {
		Intent i = new Intent(this, VideoGalleryActivity.class);
		startActivityForResult(i, 11);
	}

	/**
	 * 删除视频
	 */
	void DoDelVideo() {
		if (m_videobox == null)
			return;
		int cursrc = m_videobox.getCurSrcIndex();
		if (cursrc < 0)
			return;
		Mcv.McvSrcVideo videoitem = (Mcv.McvSrcVideo) m_videobox
				.getSrcItem(cursrc);
		m_videobox.delvideo(cursrc);
		// Same as deleting a picture: keep the index, or step back one if the last video was
		// removed.
		if (cursrc >= m_videobox.getSrcCount()) {
			cursrc = cursrc - 1;
		}

		if (cursrc >= 0)
			GotoVideo(cursrc);
		else {
			RefreshVideoNo();
			mcv.Refresh();
		}
	}

	/**
	 * 换音乐
	 */
	void DoChangeMusic() {
		// SetMute toggles, so calling it while muted restores the volume before the music picker
		// opens.
		if (IsMute)
			SetMute();
		Intent i = new Intent(this, MusicActivity.class);
		startActivityForResult(i, 8);
	}

	/**
	 * 增加音乐
	 */
	void DoAddMusic() {
		if (IsMute)
			SetMute();
		Intent i = new Intent(this, MusicActivity.class);
		startActivityForResult(i, 9);
	}

	/**
	 * 清空音乐
	 */
	void DoClearMusic() {
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();
		if (musicbox != null) {
			musicbox.Clear();
			RefreshMusicNo();
		}
	}

	/**
	 * 删除音乐
	 */
	void DoDelMusic() {
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();
		if (musicbox != null) {
			int curno = musicbox.getCurSrcIndex();

			musicbox.delMusic(curno);
			// After the delete, the same index holds the following track. If the last track was
			// removed, playback goes back to the first.
			if (curno < musicbox.getSrcCount())
				musicbox.PlaySound(curno); // 播放当前音乐
			else
				musicbox.PlaySound(0); // 播放第一个音乐

			RefreshMusicNo();
		}
	}

	/**
	 * 替换当前音乐
	 */
	void SetMcvMusic(final String mcvsound) {
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();

		if (musicbox != null) {
			musicbox.Clear();
			musicbox.AddMusic(mcvsound);
			musicbox.PlaySound(0);
			RefreshMusicNo();
		}
	}

	/**
	 * 增加音乐
	 */
	void AddMcvMusic(final String mcvsound) {
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();

		if (musicbox != null) {
			musicbox.AddMusic(mcvsound);
			musicbox.PlaySound(musicbox.getSrcCount() - 1);
			RefreshMusicNo();
		}
	}

	void DoPrevMusic() {
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();
		if (musicbox != null) {
			int curno = musicbox.getCurSrcIndex();
			if (musicbox.getSrcCount() == 0)
				return;
			// Going back from the first track wraps to the last one.
			if (curno == 0) {
				curno = musicbox.getSrcCount() - 1;
			} else {
				curno--;
			}
			musicbox.PlaySound(curno);
			RefreshMusicNo();
		}
	}

	void DoNextMusic() {
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();
		if (musicbox != null) {
			int curno = musicbox.getCurSrcIndex();
			if (musicbox.getSrcCount() == 0)
				return;
			curno++;
			// Wraps past the last track to the first: with 3 tracks at index 2, 3 % 3 is 0.
			musicbox.PlaySound(curno % musicbox.getSrcCount());
			RefreshMusicNo();
		}
	}

	void RefreshMusicNo() {
		Mcv.McvSoundBox musicbox = Mcv.getMusicBox();
		if (musicbox == null)
			return;
		String s = String.format("%d/%d", musicbox.getCurSrcIndex() + 1,
				musicbox.getSrcCount());
		m_textMusicNo.setText(s);

		m_editMusicStepTime.setText(String.valueOf(musicbox.steptime));
	}

	/**
	 * 消音
	 */
	void SetMute() {
		Resources res = getResources();
		Drawable imgMute = res.getDrawable(R.drawable.btn_mute);// 静音
		imgMute.setBounds(0, 0, imgMute.getMinimumWidth(),
				imgMute.getMinimumHeight());
		Drawable imgUnMute = res.getDrawable(R.drawable.btn_mute2);// 解除静音
		imgUnMute.setBounds(0, 0, imgUnMute.getMinimumWidth(),
				imgUnMute.getMinimumHeight());
		if (!IsMute) {
			IsMute = true;
			btnMute.setText(Global.ss(R.string.shengyin));
			btnMute.setCompoundDrawables(imgUnMute, null, null, null);
			// Save the current volume before zeroing it, so unmuting can restore it.
			lastVolume = getVolume();
			setVolume(0);
		} else {
			btnMute.setText(Global.ss(R.string.jingyin));
			btnMute.setCompoundDrawables(imgMute, null, null, null);
			IsMute = false;
			// A saved volume of 0 would leave the sound off after unmuting, so full volume (100)
			// is used instead.
			if (lastVolume == 0)
				setVolume(100);
			else
				setVolume(lastVolume);
		}
	}

	public void setVolume(int v) {
		// vol：0-100
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		int volMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Multiply before dividing so small percentages keep their value. With volMax 15 and v 50,
		// 15*50/100 gives 7; computing 50/100 first would give 0.
		int setVol = (volMax * v / 100);

		// 调节音量
		am.setStreamVolume(AudioManager.STREAM_MUSIC, setVol, 0);

	}

}
