/*
 * A full-screen audio picker that returns a file path to its caller in the "file" extra of a
 * RESULT_OK intent. It lists the device's MediaStore audio, sorted by artist key and excluding
 * paths that end in "wav", and tapping a row returns that row's path. Two other sources lead to
 * the same result: a file-open dialog (request 107, which answers with a "path" extra) and the
 * system sound recorder (request 7002, whose returned Uri is converted to a path). Close returns
 * RESULT_CANCELED.
 */
package com.ralroren.mcmlib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.share.OpenDialogActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends BaseActivity 
{
	/**
	 * These are the columns read back by name in getMusicList.
	 */
	private static String[] proj_music =
		{ 
		   MediaStore.Audio.Media._ID,//音频ID
		   MediaStore.Audio.Media.TITLE,//音频标题
		   MediaStore.Audio.Media.DATA,//路径
		   MediaStore.Audio.Media.ALBUM_ID,//专辑Id
		   MediaStore.Audio.Media.ARTIST,//艺术家
		   MediaStore.Audio.Media.ARTIST_ID,//艺术家Id
		   MediaStore.Audio.Media.DURATION,//时长
		 };
    MusicAdapter mAdapter = null;
    ListView mListView = null;
	
	public MusicActivity() {
		  }

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the screen on while the picker is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_music);

        mListView = (ListView)findViewById(R.id.music_listview);
        mAdapter = new MusicAdapter(this);
        mListView.setAdapter(mAdapter);
        
        mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions index the adapter's data list directly.
				List<MusicInfo> li = mAdapter.getData();
				
				MusicInfo mi = li.get(position);
				String path =mi.data;
				
				Intent data = new Intent();
				data.putExtra("file", path);
				setResult(Activity.RESULT_OK, data);
				
		        release();
				finish();
			}
		});
        
        View btnSelectok = findViewById(R.id.btnSelectok);
        // The OK button starts hidden. If it is shown, onClickOk returns RESULT_OK with no data
        // intent, so no path reaches the caller.
        btnSelectok.setVisibility(View.INVISIBLE);
        btnSelectok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickOk();
				
			}
		});
        
        View btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
		        release();
				finish();
				
			}
		});

		View btnSound = findViewById(R.id.btnRecSound);
		btnSound.setVisibility(View.VISIBLE);
		btnSound.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
				// The recorder's result is handled under request code 7002 in onActivityResult.
				startActivityForResult(intent, 7002);
			}
		});

        View btnOpen = findViewById(R.id.btnOpenFile);
        btnOpen.setVisibility(View.VISIBLE);
        btnOpen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doopen();
				
			}
		});
        getMusicList();
    }
	
	void onClickOk()
	{
		setResult(Activity.RESULT_OK, null);

        release();
		finish();
	}
	
	/**
	 * The body is empty. Every exit path calls it just before finish().
	 */
	void release()
    {
    }

  
    public void getMusicList()
    {
        List<MusicInfo> infos = queryMusic(this);
        // A null result means the query returned no cursor; the adapter then keeps whatever data
        // it already had.
        if(infos==null)
        	return;
        mAdapter.setData(infos);
    }
    
    public static List<MusicInfo> queryMusic(Context context)
    {
        return queryMusic(context, null, null);
    }

    /**
     * Queries the external audio table with proj_music, ordered by ARTIST_KEY, and converts the
     * cursor through getMusicList.
     */
    public static List<MusicInfo> queryMusic(Context context, String s, String s1) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        StringBuffer buffer = new StringBuffer(" 1=1 ");
        if (!TextUtils.isEmpty(s)) {
            buffer.append(s);
        }
        Cursor cursor = resolver.query(uri, proj_music, null, null, MediaStore.Audio.Media.ARTIST_KEY);
        List<MusicInfo> infos = getMusicList(cursor);
        return infos;
    }
    
    //从游标读取歌曲信息，跳过wav文件
    public static ArrayList<MusicInfo> getMusicList(Cursor cursor) {
        // A null cursor yields null rather than an empty list.
        if(cursor==null){
            return null;
        }
        ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
        while (cursor.moveToNext()){
            MusicInfo music = new MusicInfo();
            //歌曲id
            music.songId = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.Audio.Media._ID));
            //唱片id
            music.albumId = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            //时长
            music.duration = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.Audio.Media.DURATION));
            //歌曲名称
            music.musicName = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.TITLE));
            //歌手
            music.artist = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.ARTIST));
            //歌曲绝对路径
            music.data = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA));
            //文件夹
            music.folder = music.data.substring(0, music.data.lastIndexOf(File.separator));
            // The suffix test is case-sensitive and has no dot, so "a.WAV" stays in the list while
            // any path ending in "wav" is dropped.
            if(music.data.endsWith("wav")) continue;

            //歌曲名称拼音
            music.musicNameKey = "";
            //歌手拼音
            music.artistKey = "";
            musicList.add(music);
        }
        // The cursor is closed only after every row has been read.
        cursor.close();
        return musicList;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child leaves this picker open with no result set.
		if  (resultCode == Activity.RESULT_CANCELED)return;
		if ((requestCode == 107)&&(resultCode == Activity.RESULT_OK))
		{
			// The dialog's "path" extra is passed back to the caller under "file".
			String path=data.getStringExtra("path");
			Intent intent = new Intent();
			intent.putExtra("file", path);
			setResult(Activity.RESULT_OK, intent);
			release();
			finish();
		}
		else if ((requestCode == 7002)&&(resultCode == Activity.RESULT_OK))
		{
			// The recorder answers with a content Uri, which McFileUtils turns into a file path.
			Uri uri = data.getData();
			String file = McFileUtils.getPathByUri(uri,this);
			Intent intent = new Intent();
			intent.putExtra("file", file);
			setResult(Activity.RESULT_OK, intent);
			release();
			finish();
		}
	}

	void doopen()
	{
		// Opens the file dialog with request code 107 and the "mp3" argument; its answer arrives
		// in onActivityResult.
		OpenDialogActivity.Execute(this, 107, "", false, "mp3",false); 
	}
}
