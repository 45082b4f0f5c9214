/*
 * Supplies the rows of a music list view from its own copy of a MusicInfo list. setData replaces
 * the rows and setPlayState records which row is playing, and both call notifyDataSetChanged so
 * the list redraws. getView reuses row views through a ViewHolder kept in each view's tag. It
 * shows the play icon on the current row only and formats each duration with makeTimeString.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseAdapter {
    private ArrayList<MusicInfo> mMusicList;
    private LayoutInflater mLayoutInflater;
    private int mPlayState;	//最后的播放状态
    /**
     * -1 matches no position, so no row shows the play icon until setPlayState is called.
     */
    private int mCurPlayMusicIndex = -1;	//当前播放的音乐索引
    
    private int mFrom;
    
    public MusicAdapter(Context context) {
    	mLayoutInflater = LayoutInflater.from(context);
    	mMusicList = new ArrayList<MusicInfo>();
    }
    public void setData(List<MusicInfo> list, int from)
    {
    	setData(list);
    	mFrom = from;
    }
    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * show here; null or empty input leaves no rows.
     */
    public void setData(List<MusicInfo> list) {
    	mMusicList.clear();
    	if (list != null && list.size() > 0) {
    		mMusicList.addAll(list);
    	}
    	notifyDataSetChanged();
    }
    
    /**
     * Returns the live internal list, not a copy.
     */
    public List<MusicInfo> getData() {
    	return mMusicList;
    }
    
    public void setPlayState(int playState, int curplayIndex) {
    	mPlayState = playState;
    	mCurPlayMusicIndex = curplayIndex;
    	notifyDataSetChanged();	//更新显示状态
    }

	@Override
	public int getCount() {
		return mMusicList.size();
	}

	@Override
	public MusicInfo getItem(int position) {
		return mMusicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 /**
	  * Formats milliseconds as mm:ss in whole seconds: 185000 gives 3 minutes and 5 seconds, so
	  * "03:05". Minutes are not capped, so 6000000 gives "100:00".
	  */
	 public static String makeTimeString(long duration) {
		 StringBuffer sb = new StringBuffer();
		 long minutes = duration / (60 * 1000);
		 sb.append(minutes < 10 ? "0" + minutes : minutes).append(":");
		 long seconds = (duration % (60 * 1000)) / 1000;
		 sb.append(seconds < 10 ? "0" + seconds : seconds);
		 return sb.toString();
	 }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicInfo musicInfo = getItem(position);
		ViewHolder holder;
		// A new row view has its child views looked up once and stored in its tag, and recycled
		// views reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.musiclist_item, null);
			holder.musicNameTv = (TextView) convertView.findViewById(R.id.musicname_tv);
			holder.artistTv = (TextView) convertView.findViewById(R.id.artist_tv);
			holder.durationTv = (TextView) convertView.findViewById(R.id.duration_tv);
			holder.playStateIconIv = (ImageView) convertView.findViewById(R.id.playstate_iv);
			holder.favoriteIv = (ImageView) convertView.findViewById(R.id.favorite_iv);
	        		
	        convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
        if (position == mCurPlayMusicIndex) {
        	holder.playStateIconIv.setVisibility(View.VISIBLE);
        } else {
        	holder.playStateIconIv.setVisibility(View.GONE);
        }
        // Row numbers are 1-based, so position 0 shows as "1." before the name.
        holder.musicNameTv.setText((position+1)+"."+musicInfo.musicName);
        
		holder.artistTv.setText(musicInfo.artist);
		holder.durationTv.setText(makeTimeString(musicInfo.duration));
        return convertView;
	}
	
	class ViewHolder {
		TextView musicNameTv;
		TextView artistTv;
		TextView durationTv;
		ImageView playStateIconIv;	//播放状态图标
		ImageView favoriteIv;	//收藏按钮
	}
    
}
