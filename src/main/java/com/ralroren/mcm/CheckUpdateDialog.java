/*
 * Shows a dialog for a parsed TMcmUpdate. Execute first uses the stag and show count kept in
 * Global.m_config to decide whether to show it at all, then fills the title, version labels and
 * message, and wires a link that opens UpdateActivity with the update's url.
 */
package com.ralroren.mcm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralroren.mcmlib.Global;
import com.ralroren.mcmlib.sa;

public class CheckUpdateDialog extends Dialog {
	Context mContext;
	public CheckUpdateDialog(Context context) {
		super(context);
		mContext=context;
		setContentView(R.layout.dialog_update);

	}
	CheckUpdate.TMcmUpdate mUpdateInfo;
	void Execute(CheckUpdate.TMcmUpdate mu){
		if (mu==null) return;

		//记录版本号
		if (Global.m_config.update_stag.equals(mu.stag)) {//S 上一个版本
			// One stag is shown at most twice: the first Execute sets the count to 1, the second
			// raises it to 2, and the third returns before showing.
			if (Global.m_config.update_showcount >=2) {
				sa.ps("found update showcount>2. %s",mu.stag);
				return;//只提示2次
			}
			Global.m_config.update_showcount++;
			Global.SaveSet();
		}else{//新版本
			Global.m_config.update_stag=mu.stag;
			Global.m_config.update_showcount=1;
			Global.SaveSet();
		}

		// For a tag-2 notice whose version is already installed, the old and new version labels
		// are hidden.
		if ((mu.tag==2) && (Global.getVersionCode() >= mu.vercode)){//已经更新好的情况下 屏蔽旧版本号
			findViewById(R.id.lblold).setVisibility(View.INVISIBLE);
			findViewById(R.id.lblold1).setVisibility(View.INVISIBLE);
			findViewById(R.id.lblnew).setVisibility(View.INVISIBLE);
		}

		mUpdateInfo = mu;

		final String fxxbb = Global.ss(R.string.fxxbb);
		String mytitle=fxxbb ;
		// Without a title in the file, the fxxbb resource string is used.
		if (mu.title.length()>0) mytitle = mu.title ;
		((TextView)this.findViewById(R.id.lbltitle)).setText(mytitle);
		((TextView)this.findViewById(R.id.lblold1)).setText(sa.getVersionName(mContext));
		TextView lblnew = (TextView)this.findViewById(R.id.lblnew1);
		lblnew.setText(mu.vername);
		// When the installed code is not below the file's code, the yszxb resource text is
		// appended to the version name.
		if (Global.getVersionCode() >= mu.vercode){
			lblnew.setText(mu.vername+" "+ Global.ss(R.string.yszxb));
		}
		((TextView)this.findViewById(R.id.lblmsg)).setText(mu.msg.replace('|','\n'));

		View lblclick = this.findViewById(R.id.lblclick);
		if (mu.url.equals("null")) lblclick.setVisibility(View.INVISIBLE);

		lblclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoUrl();
			}
		});
		if (mu.url_title.length()>0) ((TextView)lblclick).setText(mu.url_title);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckUpdateDialog.this.hide();
			}
		});
		this.show();
	}
	/**
	 * Depends on mUpdateInfo set by Execute, and hides the dialog before starting UpdateActivity.
	 */
	void gotoUrl(){
		this.hide();
		Intent it = new Intent(mContext,com.ralroren.mcmlib.UpdateActivity.class);
		it.putExtra("url", mUpdateInfo.url);
		mContext.startActivity(it);
	}

}
