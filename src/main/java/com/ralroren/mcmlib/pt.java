/*
 * Defines the command numbers and fixed-layout binary messages exchanged between a controller and
 * a display box, plus the little-endian helpers that turn fields into bytes and back. Each message
 * class pairs a TDataHead, which writes a 4-byte length and a 4-byte command, with body fields.
 * CopyToBuf_C writes the head and then the body into the caller's array and returns the next free
 * offset, so writes can be chained. length() gives the byte count for head.len, and getFromBuf or
 * LoadFromBuf read a body starting just past a head the caller has already consumed. Text goes in
 * fixed slots, two bytes per char (string2buf, ubuf2string) or one byte per char (string2bufc,
 * cbuf2string), each ended by a zero. Except for TCM_SetWifi's constructor, no class fills its own
 * head, and many CopyToBuf_C methods return -1 without writing when the array is shorter than 16
 * or 20 bytes.
 */
package com.ralroren.mcmlib;

public class pt {
	public static final int MC_PPORT = 7781;
	public static final String MC_PPSVR = "server.example";
	public static final int msg_ShowMess = 101;
	public static final int msg_cm_changeMcp = 102;
	public static final int msg_cm_DefalutMcv = 103;
	public static final int msg_cm_FontScale = 104;
	public static final int msg_cm_lastmcu = 2001;
	public static final int msg_cm_updatemess = 2002;
	public static final int msg_cm_timezone = 2003;
	/**
	 * The MSK_ values are distinct powers of two, so they can be ORed into one mask and tested
	 * with TLedConfig.IsSet; for example MSK_Net_Wifi | MSK_Bright gives 72.
	 */
	public static final int MSK_BaseInfo = 1;
	public static final int MSK_Net_eth = 2;
	public static final int MSK_Net_WorkMode = 4;
	public static final int MSK_Net_Wifi = 8;
	public static final int MSK_Net_AP = 16;
	public static final int MSK_Recvcard = 32;
	public static final int MSK_Bright = 64;
	public static final int MSK_Relay = 128;
	public static final int MSK_Volume = 256;
	/**
	 * Matches TDataHead.length(): the head is two 4-byte ints, len then cmd.
	 */
	public static final int sizeofDataHead = 8;
   	/**
   	 * The HDMI_, CMD_ and SMD_ groups reuse the same numbers (101 is HDMI_StartHdmi, CMD_SetBright
   	 * and SMD_RebootTime), so a value only has meaning together with the message field it travels
   	 * in.
   	 */
   	public static final int HDMI_StartHdmi = 101;
   	public static final int HDMI_Stop = 102;
   	public static final int HDMI_StartAv= 103;
   	public static final  int HDMI_CutWin= 104;
   	public static final  int HDMI_StartMode= 105;
   	public static final  int HDMI_GetSet = 106;
	public static final int CMD_OpenScreen = 120;
	public static final int CMD_CloseScreen = 121;
	public static final int CMD_SetLxMode = 127;
	public static final int CMD_SetBright = 101;
	public static final int CMD_SetBrightMode = 102;
	public static final int CMD_SetRelay = 106;
	public static final int CMD_SetRelayMode = 107;
	public static final int CMD_SetReboot = 109;
    public static final int CMD_SetHdmiCutWin = 108;
    public static final int CMD_Restart = 113;
    public static final int CMD_SetVolume = 114;
    public static final int CMD_SetVolumeMode = 115;	
	public static final int CMD_SetTimeMode = 116;	
	public static final int CMD_SetRgbMode = 110;	
	public static final int CMD_Set3G = 111;
	public static final int CMD_SetFastBoot = 112;
	public static final int CMD_Pause = 131;
	public static final int CMD_Resume = 132;
	

	public static final int SMD_DiskSpace = 102;
	public static final int SMD_RebootTime = 101;
	
	
 	public static final int   CLIENT_Unknow = 0;                     //未知 
 	public static final int   CLIENT_PC = 1;                     //PC端
    public static final int   CLIENT_Android = 2;          //安卓
    public static final int   CLIENT_IOS = 3;				//IOS
    public static final int   CLIENT_MCNET = 8;       //MC控制盒 
    public static final int   CLIENT_PlayerBox = 100;			//PlayerBox


 	/**
 	 * Each SM_/CM_ pair shares one number, so a single command word names both directions of one
 	 * exchange, and the prefix tells which side is sending.
 	 */
 	public static final int  SM_Hello = 300;  //LED向服务器打招呼
 	public static final int  CM_Hello = 300;  //服务器向LED抛出话题 
 	public static final int  SM_HomeHello = 901;  //LED向服务器打招呼
  	public static final int  SM_BeginFile = 301;  //LED向服务器发送文件开始
 	public static final int  CM_BeginFile = 301;  //服务器向LED请求升级,路径,no
 	public static final int  SM_BeginFile2 = 363;  //LED向服务器发送文件开始
 	public static final int  CM_BeginFile2 = 363;  //服务器向LED请求升级,路径,no
     
 	public static final int  SM_FileData = 302;  //LED向服务器发送文件数据No,datalen,
 	public static final int  CM_FileData = 302;  //服务器向LED发送文件数据,
 	public static final int  SM_FileData2 = 364;  //LED向服务器发送文件数据No,datalen,
 	public static final int  CM_FileData2 = 364;  //服务器向LED发送文件数据,
     
 	public static final int  SM_DefaultMcv = 303;  //LED向服务器发送当前默认节目单
 	public static final int  CM_DefaultMcv = 303;  //服务器向LED发送默认节目单
     
	public static final int  SM_FontScale = 304;  //LED向服务器发送当前字体缩放
	public static final int  CM_FontScale = 304;  //服务器向LED发送设置字体缩放
	    
	public static final int  SM_SetWifi = 306;  //LED向服务器发送设置Wifi搜索列表
    public static final int  CM_SetWifi = 306;  //服务器向LED发送设置Wifi搜索列表
    
	public static final int  SM_GetScreenSize = 307;  //LED向服务器发送获取当前屏幕大小
	public static final int  CM_GetScreenSize = 307;  //服务器向LED获取当前屏幕大小
    
	public static final int  CM_SetScreenSize = 308;  //服务器向LED发送设置当前屏幕大小
	    
	public static final int  SM_GetMcvList = 310;  //LED向服务器发送当前节目列表
	public static final int  CM_GetMcvList = 310;  //服务器向LED获取当前节目列表
    
	public static final int  SM_DelMcv = 311;  //LED向服务器删除当前节目成功
	public static final int  CM_DelMcv = 311;  //服务器向LED删除节目单
	public static final int  SM_CurMcv = 312;  //LED向服务器当前节目单
    
	public static final int  SM_GetAdmin = 313;  //LED向服务器发送LED管理员信息(videomode[4])
	public static final int  CM_GetAdmin = 313;  //服务器向LED获取管理员信息
    
	public static final int  SM_SetAdmin = 314;  //LED向服务器发送LED管理员信息
	public static final int  CM_SetAdmin = 314;  //服务器向LED设置管理员信息(videomode[4])
    
	public static final int  SM_TestLed = 315;  //LED向服务器发送LED信息，名称，地址，版本号,分辨率
	public static final int  CM_TestLed = 315;  //服务器向LED获取当前LED信息
    
	public static final int  SM_SetLedName = 316;  //LED向服务器发送设置LED信息
	public static final int  CM_SetLedName = 316;   //服务器向LED发送设置当前LED信息
    
	public static final int  SM_GetTime = 325;  //LED向服务器获取当前系统时间
	public static final int  CM_GetTime = 325;  //服务器向LED获取当前系统时间
    
	public static final int  SM_SetTime = 326;  //设置系统时间
	public static final int  CM_SetTime = 326;  //设置系统时间
    
	public static final int  SM_SetSvrAddr = 318;//LED向服务器发送设置服务器地址
	public static final int  CM_SetSvrAddr = 318;//服务器向LED发送设置服务器地址
    
	public static final int  SM_SvrMsg = 319;//LED向服务器发送提交公告
	public static final int  CM_SvrMsg = 319;//服务器向LED发送公告
    
	public static final int  SM_TestNet = 320;//LED向服务器发送发心跳包
	public static final int  CM_TestNet = 320;//服务器向LED获取心跳包
    	    
	public static final int  SM_SetPlayUSB = 356;//LED向服务器发自动播放USB
	public static final int  CM_SetPlayUSB = 356;//服务器向LED设置自动播放USB
    	    
	public static final int  SM_GetPlayUSB = 359;//LED向服务器发自动播放USB
	public static final int  CM_GetPlayUSB = 359;//服务器向LED获取自动播放USB
    	    
	public static final int  SM_LedPwd = 357;//LED向服务器LED管理权限
	public static final int  CM_LedPwd = 357;//服务器向LED设置LED管理权限
    	    
	public static final int  SM_CheckTime = 352;//服务器校时
	public static final int  CM_CheckTime = 352;//LED向服务器校时
	public static final int  CM_BeginCheckTime = 351;//LED向服务器开始校时
    	    
	public static final int  SM_TmpText = 350;//上报/设置临时播放的文字
	public static final int  CM_TmpText = 350;//上报/设置临时播放的文字
    	    
	public static final int  SM_SetWifiAP = 355;//设置Wifi热点
	public static final int  CM_SetWifiAP = 355;//LED向服务器设置Wifi热点
    	    
	public static final int  SM_McvVolume = 349;//当前音量大小 (TSM_McvVolume)
    	    
	public static final int  SM_SetMcid = 348;//设置Mcid
	public static final int  CM_SetMcid = 348;//设置Mcid
    	    
	public static final int  SM_FTPState = 347;//FTP状态 (TSM_FTPState)
	public static final int  CM_FTPState = 347;//设置FTP状态 (TCM_FTPState)
    	    
	public static final int  SM_FTP = 346;//FTP服务器 (TSM_FTP)
	public static final int  CM_FTP = 346;//设置FTP服务器 (TCM_FTP)
    	    
	public static final int  SM_SvrData = 345;//服务器推送数据到led上 (TSM_SvrData)
    	    
	public static final int  SM_McvRelay = 343;//繼電器 (TSM_McvRelay)
	public static final int  CM_Relay = 343;//繼電器 (TCM_Relay)
    	    
	public static final int  SM_McvBright = 342;//当前亮度 (TSM_McvBright)
    	    
	public static final int  SM_Cmd = 341;//命令 (TSM_Cmd)
	public static final int  CM_Cmd = 341;//命令 (TCM_Cmd)
    	    
	public static final int  SM_McvPlayState = 340;//播放状态 (TSM_McvPlayState)
	public static final int  CM_McvPlayState = 340;//播放状态 (TCM_McvPlayState)
    	    
	public static final int  SM_GetMac = 339;//獲取Mac (TSM_GetMac)
	public static final int  CM_GetMac = 339;//獲取Mac (TCM_GetMac)
    	    
	public static final int  SM_AdbCmd = 338;//執行adb命令 (TSM_AdbCmd)
	public static final int  CM_AdbCmd = 338;//執行adb命令 (TCM_AdbCmd)
	public static final int  SM_HdmiIn = 336;//自動切換HdmiIn狀態
	public static final int	 CM_HdmiIn = 336;//自動切換HdmiIn狀態
	public static final int  SM_HdmiInSet = 337;//HdmiInSet 上報
	
	public static final int  SM_CardSet = 323;//接收卡设置
	public static final int  CM_CardSet = 323;//接收卡设置
	public static final int  SM_GetCardSet = 324;//接收卡型号
	public static final int  CM_GetCardSet = 324;//接收卡型号
    
	public static final int  SM_SetPwd = 327;//设置密码
	public static final int  CM_SetPwd = 327;//设置密码
	public static final int  SM_ChkPwd = 328;//检测密码
	public static final int  CM_ChkPwd = 328;//检测密码
    
	/**
	 * Carries the same value, 328, as SM_ChkPwd and CM_ChkPwd.
	 */
	public static final int  CM_UpdateMC100 = 328;//升级MC100
    
	public static final int  CM_Debug = 330;//调试
    
	public static final int  SM_GetBindSet = 451;//获取集群同步码设置
	public static final int  CM_GetBindSet = 451;//获取集群同步码设置
	public static final int  SM_RotSet = 453;//集群屏旋转上报 (TSM_RotSet)
	public static final int  CM_RotSet = 453;//集群屏旋转设置 (TCM_RotSet)
	public static final int  SM_GetRotSet = 454;//集群屏旋转主动获取 (TCM_GetRotSet)
	public static final int  CM_GetRotSet = 454;//集群屏旋转主动响应 (TSM_GetRotSet)
	public static final int  SM_SameMode = 381;//同步规则变化 (TSM_SameMode)
	
	public static final int  SM_DownloadMcv = 362;//下载节目单 (TSM_DownloadMcv)
	public static final int  CM_DownloadMcv = 362;//下载节目单 (TCM_DownloadMcv)
	public static final int  SM_DownloadEnd = 365;//下载结束 (TSM_DownloadEnd)
	public static final int  CM_DownloadEnd = 365;//下载结束 (TCM_DownloadEnd)
	public static final int  CM_Data = 366;//数据 (TCM_Data)
	public static final int  SM_Data = 367;//数据 (TSM_Data)
	
	public static final int  SM_VideoNetCmd = 331;//开启/停止视频传输
	public static final int  CM_VideoNetCmd = 331;//开启/停止视频传输
	public static final int  CM_VideoNetData = 332;//视频传输数据
    
	public static final int  SM_LedConfig = 321;//LED回复当前Led设置参数
	public static final int  CM_LedConfig = 321;//LED回复当前Led设置参数
    
	public static final int  SM_GetLedConfig = 322;//服务器/客户端向LED获取当前Led设置参数
	public static final int  CM_GetLedConfig = 322;//LED回复当前Led设置参数
    
	public static final int  SM_SetMcv = 600;//设置播放的节目单
	public static final int  CM_SetMcv = 600;//LED回复设置播放的节目单
    


	public static final int  Data_ScreenShotJpg = 1;             //JPG
	public static final int  Data_ScreenShotFast = 2;         //截屏
	public static final int  Data_ImageData = 3;						//图片
	public static final int   Data_LedMcvIcon = 4;			//led节目单图标
	public static final int   MCDATA_TESTNET_TICK = 10000;			//心跳包时间间隔
	/**
	 * 500*1024*1024 is 524,288,000, well inside the int range.
	 */
	public static final int   MCDATA_MAXFILE = 500*1024*1024;			//最大500M文件
	/**
	 * 1024*80 is 81,920 bytes.
	 */
	public static final int   MCDATA_MAXLEN = 1024*80;			//最大数据长度
	/**
	 * At 60000 bytes per slice, a 150000-byte file takes three slices: 60000, 60000 and 30000.
	 */
	public static final int   MCDATA_FILEPAK = 60000;			//文件分片
	
	/**
	 * Writes n lowest byte first and returns offset+4, so calls chain. For example, 0x12345678 at
	 * offset 0 gives bytes 78 56 34 12 and returns 4. There is no bounds check: fewer than four
	 * bytes of room throws ArrayIndexOutOfBoundsException.
	 */
	static int int2bufc(int n,byte[] buf,int offset){
		buf[offset + 0] = (byte)(n&0xff);
		buf[offset + 1] = (byte)((n>>8)&0xff);
		buf[offset + 2] = (byte)((n>>16)&0xff);
		buf[offset + 3] = (byte)((n>>24)&0xff);
		return offset+4;
	}
	/**
	 * Two bytes, low first. For a negative short the shift sign-extends but the mask keeps one
	 * byte, so -2 is written as FE FF.
	 */
	static int short2bufc(short ss,byte[] buf,int offset){
		buf[offset + 0] = (byte)(ss&0xff);
		buf[offset + 1] = (byte)((ss>>8)&0xff);
		return offset+2;
	}
	/**
	 * Same little-endian order as int2bufc over eight bytes; returns offset+8.
	 */
	static int long2buf(long ll,byte[] buf,int offset){
		buf[offset + 0] = (byte)(ll&0xff);
		buf[offset + 1] = (byte)((ll>>8)&0xff);
		buf[offset + 2] = (byte)((ll>>16)&0xff);
		buf[offset + 3] = (byte)((ll>>24)&0xff);
		buf[offset + 4] = (byte)((ll>>32)&0xff);
		buf[offset + 5] = (byte)((ll>>40)&0xff);
		buf[offset + 6] = (byte)((ll>>48)&0xff);
		buf[offset + 7] = (byte)((ll>>56)&0xff);
		return offset+8;
	}
	/**
	 * Sends the IEEE-754 bit pattern rather than a converted number: 1.0f becomes 0x3F800000 and
	 * is written as 00 00 80 3F.
	 */
	public static  int float2bufc(float f,byte[] buf,int offset){
		int n = Float.floatToIntBits(f);
		return int2bufc(n, buf, offset);
	}
	/**
	 * Copies n shorts from s starting at soffset, two little-endian bytes each, and returns
	 * offset+n*2. s needs at least soffset+n entries.
	 */
	static int shortArray2bufc(short[] s,int soffset,int n,byte[] buf,int offset){
		for(int i=0;i<n;i++){
			buf[offset + i*2 + 0] = (byte)(s[soffset + i]&0xff);
			buf[offset + i*2 + 1] = (byte)((s[soffset + i]>>8)&0xff);
		}
		return  offset+n*2;
	}
	/**
	 * Fills a slot of maxidx UTF-16 code units (maxidx*2 bytes) and always returns
	 * offset+maxidx*2, however short the string is. Bytes after the terminator keep whatever the
	 * array held. For "ab" with maxidx 40 it writes 61 00 62 00 00 00 and returns offset+80.
	 */
	static int string2buf(String s,byte[] buf,int offset,int maxidx){
		int n = 0;
		if(s!=null){
			n = s.length();
		}
		// Longer strings are cut to maxidx units. The terminator then lands on the two bytes just
		// after the slot, so the field written next must be written after this call to overwrite
		// it.
		if(n>maxidx) n=maxidx;
		// A null or empty string leaves only the 2-byte terminator at the start of the slot.
		if(n<=0){
			buf[offset + 0] = 0;
			buf[offset + 1] = 0;
		}
		else{
			for(int i=0;i<n;i++){
				int ss0 = (int)s.charAt(i);
				buf[offset + i*2 + 0] = (byte)(ss0&0xff);
				buf[offset + i*2 + 1] = (byte)((ss0>>8)&0xff);
			}
			buf[offset + n*2 + 0] = 0;
			buf[offset + n*2 + 1] = 0;
		}
		return  offset+maxidx*2;
	}
	/**
	 * The single-byte form of string2buf: the slot is maxidx bytes and only the low 8 bits of each
	 * char are kept, so a char above 0xFF loses its high byte. Null, empty and full-length strings
	 * place the terminator the same way as in string2buf.
	 */
	static int string2bufc(String s,byte[] buf,int offset,int maxidx){
		int n = 0;
		if(s!=null){
			n = s.length();
		}
		if(n>maxidx) n=maxidx;
		if(n<=0){
			buf[offset + 0] = 0;
		}
		else{
			for(int i=0;i<n;i++){
				int ss0 = (int)s.charAt(i);
				buf[offset + i ] = (byte)(ss0&0xff);
			}
			buf[offset + n ] = 0;
		}
		return  offset+maxidx;
	}
	
	/**
	 * Reads from index 0. The fourth byte shifted by 24 sets the sign, so FF FF FF FF gives -1.
	 */
	public static int buf2int(byte[] buf){
		return (buf[0]&0xff)+((buf[1]&0xff)<<8)+((buf[2]&0xff)<<16)+((buf[3]&0xff)<<24);
	}
	/**
	 * Builds the value from eight little-endian bytes. The shifted bytes never overlap, so += acts
	 * as bitwise OR, and a top byte of 0x80 or more gives a negative long.
	 */
	public static long buf2long(byte[] buf,int offset){
		long result = 0;
		for(int i=0;i<8;i++){
			result += ((long)(buf[offset + i]&0xFF))<<(i*8);
		}
		return result;
	}
	public static int buf2int(byte[] buf,int offset){
		return (buf[offset + 0]&0xff)+((buf[offset + 1]&0xff)<<8)+((buf[offset + 2]&0xff)<<16)+((buf[offset + 3]&0xff)<<24);
	}
	/**
	 * The cast back to short restores the sign: FE FF reads as 0xFFFE, which is -2.
	 */
	public static short buf2short(byte[] buf,int offset){
		return (short)((buf[offset + 0]&0xff)+((buf[offset + 1]&0xff)<<8));
	}
	/**
	 * Reverses float2bufc by reinterpreting the four bytes as float bits.
	 */
	public static float buf2float(byte[] buf,int offset){
		int n = buf2int(buf, offset);
		return Float.intBitsToFloat(n);
	}
	/**
	 * Reads up to maxidx UTF-16 units and stops at the first zero unit, so 61 00 62 00 00 00 gives
	 * "ab". If there is no terminator it reads exactly maxidx units, and maxidx <= 0 gives "". The
	 * caller advances its own offset by the full slot width.
	 */
	public static String ubuf2string(byte[] buf,int offset,int maxidx){
		if(maxidx<=0) return "";
		char[] ss = new char[maxidx];
		for(int i=0;i<maxidx;i++){
			ss[i] = (char)((buf[offset + i*2 + 0]&0xff)+((buf[offset + i*2 + 1]&0xff)<<8));
			if(ss[i]==0){
				// maxidx is reused as the length of the result, so the terminator itself is not
				// part of the string.
				maxidx = i;
				break;
			}
		}
		return String.valueOf(ss,0,maxidx);
	}
	/**
	 * Fills s[0..n-1] from 2n little-endian bytes and returns n. Both arrays must be large enough.
	 */
	public static int buf2shortArray(byte[] buf,int offset,short[] s,int n){
		for(int i=0;i<n;i++){
			s[i] = (short)((buf[offset + i*2 + 0]&0xff)+((buf[offset + i*2 + 1]&0xff)<<8));
		}
		return n;
	}
	/**
	 * The single-byte reader: each byte becomes a char from 0 to 255, and reading stops at the
	 * first zero byte or after maxidx bytes.
	 */
	public static String cbuf2string(byte[] buf,int offset,int maxidx){
		if(maxidx<=0) return "";
		char[] ss = new char[maxidx];
		for(int i=0;i<maxidx;i++){
			ss[i] = (char)(buf[offset + i ]&0xff);
			if(ss[i]==0){
				maxidx = i;
				break;
			}
		}
		return String.valueOf(ss,0,maxidx);
	}
	/**
	 * Wire order is head, tag, synctype, the 8-byte headmac and sametag, which is 8+20 = 28 bytes
	 * and matches length(). getFromBuf reads the same order without the head.
	 */
	static class TSM_SameMode{
		long headmac;
		int sametag;
		int synctype;
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(synctype, buf, oo);
			oo = long2buf(headmac, buf, oo);
			oo = int2bufc(sametag, buf, oo);
			return oo;
		}
		/**
		 * Tests bit 1 (value 2) of tag: a tag of 3 gives true, a tag of 1 gives false.
		 */
		public boolean isVer260(){
			return (tag & (1<<1))!=0;
		}
		/**
		 * ORs in bit 1 and leaves the other tag bits alone. It has to run before CopyToBuf_C for
		 * the flag to be sent.
		 */
		public void setVer260(){
			tag |= (1<<1);
		}
		public int length() {
			return head.length() + 4+4+8+4;
		}
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);oo+=4;
			synctype = buf2int(buf, oo);oo+=4;
			headmac = buf2long(buf, oo);oo+=8;
			sametag = buf2int(buf, oo);oo+=4;
			return oo;
		}
	}
	/**
	 * Nine 4-byte fields follow the head, then a 20-byte area.
	 */
	static class TSM_GetBindSet{
		int tag;
		int SyncMode;
		int SyncGroupId;
		int SyncBoxCount;
		int SyncBoxNo;
		int filelen;
		int bindtag;
		int SyncMode0;
		int SyncHeadBoxNo;
		int res;

		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(SyncMode, buf, oo);
			oo = int2bufc(SyncGroupId, buf, oo);
			oo = int2bufc(SyncBoxCount, buf, oo);
			oo = int2bufc(SyncBoxNo, buf, oo);	
			oo = int2bufc(filelen, buf, oo);
			oo = int2bufc(bindtag, buf, oo);
			oo = int2bufc(SyncMode0, buf, oo);
			oo = int2bufc(SyncHeadBoxNo, buf, oo);
			// The 20-byte area is skipped, not written, so whatever the array already holds there
			// is sent.
			oo+=20;
			return oo;
		}
		/**
		 * Adds filelen, so the declared size also covers a trailing block of filelen bytes that
		 * CopyToBuf_C does not write.
		 */
		public int length() {
			return head.length() + 4+4+4+4+4+4+32+8+filelen;
		}
		/**
		 * Reads the nine ints in write order and skips the same 20 bytes, so it returns offset+56.
		 */
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);oo+=4;
			SyncMode = buf2int(buf, oo);oo+=4;
			SyncGroupId = buf2int(buf, oo);oo+=4;
			SyncBoxCount = buf2int(buf, oo);oo+=4;
			SyncBoxNo = buf2int(buf, oo);oo+=4;
			filelen = buf2int(buf, oo);oo+=4;
			bindtag = buf2int(buf, oo);oo+=4;
			SyncMode0 = buf2int(buf, oo);oo+=4;
			SyncHeadBoxNo = buf2int(buf, oo);oo+=4;
			oo+=20;
			return oo;
		}
	}
	/**
	 * A request that only carries tag: 8+4 = 12 bytes.
	 */
	static class TCM_GetRotSet{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {return head.length() + 4;}
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);oo+=4;
			return oo;
		}
	}
	/**
	 * Tag followed by a 56-byte TRotSet, 68 bytes in all. It has the same layout as TCM_RotSet.
	 */
	static class TSM_GetRotSet{
		int tag;
		TDataHead head = new TDataHead();
		TRotSet set = new TRotSet();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = set.CopyToBuf_C(buf, oo);
			return oo;
		}
		public int length() {return head.length() + 4+set.length();}
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);oo+=4;
			oo = set.getFromBuf(buf, oo);
			return oo;
		}
	}
	/**
	 * A reply that only carries tag, 12 bytes.
	 */
	static class TSM_RotSet{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {return head.length() + 4;}
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);oo+=4;
			return oo;
		}
	}
	/**
	 * Tag followed by a TRotSet block. set writes and reads its own 56 bytes, and its returned
	 * offset is passed on.
	 */
	static class TCM_RotSet{
		int tag;
		TDataHead head = new TDataHead();
		TRotSet set = new TRotSet();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = set.CopyToBuf_C(buf, oo);
			return oo;
		}
		public int length() {return head.length() + 4+set.length();}
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);oo+=4;
			oo = set.getFromBuf(buf, oo);
			return oo;
		}
	}
	/**
	 * Eleven 4-byte fields (44 bytes) plus 12 reserved bytes, which is the 56 that length()
	 * reports. rotAngle travels as float bits, and res is never serialized.
	 */
	static class TRotSet{
		int rotmode;
		int portrait;
		float rotAngle;
		int rotViewX;
		int rotViewY;
		int rotLedX;
		int rotLedY;
		int allViewWidth;
		int allViewHeight;
		int rotCenterType;
		int rotTag;
		int res;

		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = int2bufc(rotmode, buf, oo);
			oo = int2bufc(portrait, buf, oo);	
			oo = float2bufc(rotAngle, buf, oo);
			oo = int2bufc(rotViewX, buf, oo);
			oo = int2bufc(rotViewY, buf, oo);	
			oo = int2bufc(rotLedX, buf, oo);
			oo = int2bufc(rotLedY, buf, oo);
			oo = int2bufc(allViewWidth, buf, oo);
			oo = int2bufc(allViewHeight, buf, oo);
			oo = int2bufc(rotCenterType, buf, oo);
			oo = int2bufc(rotTag, buf, oo);
			// The 12 reserved bytes are skipped without writing, as in getFromBuf, so both
			// directions advance by 56.
			oo+=12;
			return oo;
		}
		public int length() {
			return 56;
		}
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			rotmode = buf2int(buf, oo);oo+=4;
			portrait = buf2int(buf, oo);oo+=4;
			rotAngle = buf2float(buf, oo);oo+=4;
			rotViewX = buf2int(buf, oo);oo+=4;
			rotViewY = buf2int(buf, oo);oo+=4;
			rotLedX = buf2int(buf, oo);oo+=4;
			rotLedY = buf2int(buf, oo);oo+=4;
			allViewWidth = buf2int(buf, oo);oo+=4;
			allViewHeight = buf2int(buf, oo);oo+=4;
			rotCenterType = buf2int(buf, oo);oo+=4;
			rotTag = buf2int(buf, oo);oo+=4;
			oo+=12;
			return oo;
		}
		/**
		 * Copies every field that goes on the wire. res is not copied.
		 */
		public void copyFrom(TRotSet t){
			this.rotmode=t.rotmode;
			this.portrait=t.portrait;
			this.rotAngle=t.rotAngle;        //旋转角度
			this.rotViewX=t.rotViewX;        //切图区X坐标
			this.rotViewY=t.rotViewY;        //切图区Y坐标
			this.rotLedX=t.rotLedX;          //分割区X坐标
			this.rotLedY=t.rotLedY;          //分割区Y坐标
			this.allViewWidth=t.allViewWidth;      //切图区宽度
			this.allViewHeight=t.allViewHeight;     //切图区高度
			this.rotCenterType=t.rotCenterType;      //旋转中心
			this.rotTag=t.rotTag;
		}
	}
	/**
	 * Body layout: twelve ints (48 bytes), the two shorts cmd and itemsize (4), fileheadlen, fmt
	 * and infolen (12), then four res ints (16), 80 bytes in all. length() is 8 + 12*4 + 32 = 88,
	 * where the 32 covers everything after datalen.
	 */
	static class TSM_Data{
		int tag;
		int datatype;
		int handle;
		int n1;
		int n2;
		int n3;
		int n4;
		int endtag;
		int no;
		int headlen;
		int filelen;
		int datalen;
		short cmd;
		short itemsize;
		int fileheadlen;
		int fmt;
		int infolen;
		int[] res = new int[4];
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(datatype, buf, oo);
			oo = int2bufc(handle, buf, oo);
			oo = int2bufc(n1, buf, oo);
			oo = int2bufc(n2, buf, oo);
			oo = int2bufc(n3, buf, oo);
			oo = int2bufc(n4, buf, oo);
			oo = int2bufc(endtag, buf, oo);
			oo = int2bufc(no, buf, oo);
			oo = int2bufc(headlen, buf, oo);
			oo = int2bufc(filelen, buf, oo);
			oo = int2bufc(datalen, buf, oo);
			oo = short2bufc(cmd, buf, oo);
			oo = short2bufc(itemsize, buf, oo);
			oo = int2bufc(fileheadlen, buf, oo);
			oo = int2bufc(fmt, buf, oo);
			oo = int2bufc(infolen, buf, oo);
			for(int i=0;i<res.length;i++){
				oo = int2bufc(res[i], buf, oo);
			}
			return oo;
		}
		public int length() {
			return head.length() + 12*4 + 32;
		}
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);oo+=4;
			datatype = buf2int(buf, oo);oo+=4;
			handle = buf2int(buf, oo);oo+=4;
			n1 = buf2int(buf, oo);oo+=4;
			n2 = buf2int(buf, oo);oo+=4;
			n3 = buf2int(buf, oo);oo+=4;
			n4 = buf2int(buf, oo);oo+=4;
			endtag = buf2int(buf, oo);oo+=4;
			no = buf2int(buf, oo);oo+=4;
			headlen = buf2int(buf, oo);oo+=4;
			filelen = buf2int(buf, oo);oo+=4;
			datalen = buf2int(buf, oo);oo+=4;
			// cmd and itemsize are 2-byte fields here, unlike the 4-byte ints around them, so the
			// offset advances by 2.
			cmd = buf2short(buf, oo);oo+=2;
			itemsize = buf2short(buf, oo);oo+=2;
			fileheadlen = buf2int(buf, oo);oo+=4;
			fmt = buf2int(buf, oo);oo+=4;
			infolen = buf2int(buf, oo);oo+=4;
			for(int i=0;i<res.length;i++){
				res[i] = buf2int(buf, oo);oo+=4;
			}
			return oo;
		}
	}
	/**
	 * Seven ints (28 bytes), two 200-unit UTF-16 slots (400 bytes each) and eight res ints (32
	 * bytes): 860 body bytes, so length() gives 868.
	 */
	static class TCM_Data{
		int tag;
		int datatype;
		int handle;
		int n1;
		int n2;
		int n3;
		int n4;
		String s1;
		String s2;
		int[] res = new int[8];
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(datatype, buf, oo);
			oo = int2bufc(handle, buf, oo);
			oo = int2bufc(n1, buf, oo);
			oo = int2bufc(n2, buf, oo);
			oo = int2bufc(n3, buf, oo);
			oo = int2bufc(n4, buf, oo);
			oo = string2buf(s1, buf, oo,200);
			oo = string2buf(s2, buf, oo,200);
			for(int i=0;i<res.length;i++){
				oo = int2bufc(res[i], buf, oo);
			}
			return oo;
		}
		public int length() {
			return head.length() + 7*4 + 400 + 400 + 32;
		}
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);oo+=4;
			datatype = buf2int(buf, oo);oo+=4;
			handle = buf2int(buf, oo);oo+=4;
			n1 = buf2int(buf, oo);oo+=4;
			n2 = buf2int(buf, oo);oo+=4;
			n3 = buf2int(buf, oo);oo+=4;
			n4 = buf2int(buf, oo);oo+=4;
			// Reads at most 199 chars from each 400-byte slot but always skips the whole slot.
			s1 = ubuf2string(buf, oo,200-1);oo+=400;
			s2 = ubuf2string(buf, oo,200-1);oo+=400;
			for(int i=0;i<res.length;i++){
				res[i] = buf2int(buf, oo);oo+=4;
			}
			return oo;
		}
	}
	/**
	 * The -1 guard checks the array's total length, not the room left after offset, so a large
	 * offset can still overflow.
	 */
	static class TSM_DownloadEnd{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}
	static class TCM_DownloadEnd{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}
	/**
	 * Tag followed by the 8-byte little-endian size, 20 bytes with the head.
	 */
	static class TSM_DownloadMcv{
		int tag;
		long size;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = long2buf(size, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4 + 8;
		}
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);oo+=4;
			size = buf2long(buf, oo);oo+=8;
			return oo;
		}
	}
	/**
	 * Tag followed by a 200-unit UTF-16 path slot: 8+4+400 = 412 bytes. getFromBuf keeps at most
	 * 199 chars of it.
	 */
	static class TCM_DownloadMcv{
		int tag;
		String szMcv;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = string2buf(szMcv, buf, oo,200);
			return oo;
		}
		public int length() {
			return head.length() + 4 + 400;
		}
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);oo+=4;
			szMcv = ubuf2string(buf, oo,200-1);oo+=400;
			return oo;
		}
	}
	/**
	 * A request that only carries tag, 12 bytes.
	 */
	static class TCM_GetTime{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {return head.length() + 4;}
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);oo+=4;
			return oo;
		}
	}

	/**
	 * CopyToBuf_C takes tag, tag2, level and pwd as parameters, which shadow the fields of the
	 * same names, so the fields are not sent. Wire order is tag, tag2, level, then a 20-char
	 * UTF-16 password slot of 40 bytes.
	 */
	static class TSM_LedPwd{
		int tag;
	    int level;
	    char[] pwd;  //密码
		int tag2;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,int tag,int tag2,int level,String pwd){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(tag2, buf, oo);
			oo = int2bufc(level, buf, oo);
			oo = string2buf(pwd, buf, oo, 20);
			return oo;
		}
		public int length() {
			return head.length() + 12 + 40;
		}
	}
	/**
	 * Like TSM_LedPwd, it writes its parameters rather than its fields, in the order tag, tag2,
	 * level, password.
	 */
	static class TCM_LedPwd{
		int tag;
	    int level;
	    char[] pwd;  //密码
		int tag2;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,int tag,int tag2,int level,String pwd){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(tag2, buf, oo);
			oo = int2bufc(level, buf, oo);
			oo = string2buf(pwd, buf, oo, 20);
			return oo;
		}
		public int length() {
			return head.length() + 8 + 40;
		}
	}
	/**
	 * A request that only carries tag.
	 */
	static class TCM_GetPlayUSB{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4 ;
		}
	}
	/**
	 * Layout: tag, usbmode and usbstyle, then a 20-unit check-file slot (40 bytes) and a 200-unit
	 * text slot (400 bytes), 460 bytes with the head.
	 */
	static class TSM_GetPlayUSB{
		int tag;
		int usbmode;
		int usbstyle;
		String usbCheckFile;
		String usbtext;
		TDataHead head = new TDataHead();
		/**
		 * Reads the body without the head and returns nothing, so the caller has to track the
		 * 452-byte advance itself.
		 */
		public void getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);oo+=4;
			usbmode = buf2int(buf, oo);oo+=4;
			usbstyle = buf2int(buf, oo);oo+=4;
			usbCheckFile = ubuf2string(buf, oo,20);oo+=40;
			usbtext = ubuf2string(buf, oo,200);oo+=400;
		}
		/**
		 * The parameters list usbtext before usbCheckFile, but the wire order puts usbCheckFile
		 * first.
		 */
		public int CopyToBuf_C(byte[] buf,int offset,int usbmode,int usbstyle,String usbtext,String usbCheckFile){
			if(buf.length<16) return -1;
			int oo = offset;
			// A local tag of 0 shadows the field, so tag always goes out as zero.
			int tag = 0;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(usbmode, buf, oo);
			oo = int2bufc(usbstyle, buf, oo);
			oo = string2buf(usbCheckFile, buf, oo,20);
			oo = string2buf(usbtext, buf, oo,200);
			return oo;
		}
		public int length() {
			return head.length() + 4+4+4 + 40 + 400;
		}
	}
	/**
	 * Sends the tag parameter, not the field.
	 */
	static class TSM_SetPlayUSB{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,int tag){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}
	/**
	 * Same layout as TSM_GetPlayUSB. tag is again a local fixed at 0, and usbCheckFile is written
	 * before usbtext despite the parameter order.
	 */
	static class TCM_SetPlayUSB{
		int tag;
		int usbmode;
		int usbstyle;
		String usbCheckFile;
		String usbtext;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,int usbmode,int usbstyle,String usbtext,String usbCheckFile){
			if(buf.length<16) return -1;
			int oo = offset;
			int tag = 0;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(usbmode, buf, oo);
			oo = int2bufc(usbstyle, buf, oo);
			oo = string2buf(usbCheckFile, buf, oo,20);
			oo = string2buf(usbtext, buf, oo,200);
			return oo;
		}
		public int length() {
			return head.length() + 4+4+4 + 40 + 400;
		}
	}
	/**
	 * Declares a head plus a 4-byte tag but has no serializer.
	 */
	static class TSM_SetWifiAP{
		int tag;
		TDataHead head = new TDataHead();
		public int length(){return head.length() + 4;}
	}
	/**
	 * Writes the ssid and pwd parameters into two 20-unit UTF-16 slots, 8+40+40 = 88 bytes.
	 */
	static class TCM_SetWifiAP{
		char[] aassid;
		char[] appwd;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String ssid,String pwd){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = string2buf(ssid, buf, oo, 20);
			oo = string2buf(pwd, buf, oo, 20);
			return oo;
		}
		public int length() {
			return head.length() + 40 + 40;
		}
	}
	static class TSM_CheckTime{
		int tag;
		long svrTick;
		long ledTick;
	    int	no;
	    int	msec;
	    char[] stime;
		int[] res;
		TDataHead head = new TDataHead();
	}
	/**
	 * Wire order differs from field order: tag, then no, then the 8-byte ledTick, then the four
	 * res ints, which is 8+4+4+8+16 = 40 bytes.
	 */
	static class TCM_CheckTime{
		int tag;
		long ledTick;
	    int	no;
		int[] res = new int[4];
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(no, buf, oo);
			oo = long2buf(ledTick, buf, oo);
			oo = int2bufc(res[0], buf, oo);
			oo = int2bufc(res[1], buf, oo);
			oo = int2bufc(res[2], buf, oo);
			oo = int2bufc(res[3], buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4+4+8+ 4*4;
		}
	}
	static class TCM_BeginCheckTime{
		int tag;
		long svrTick;
	    float	sec;
		int[] res;
	    char[] stime;
		TDataHead head = new TDataHead();
	}


	/**
	 * A reply that only carries tag, 12 bytes.
	 */
	static class TSM_TmpText{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}
	static class TCM_TmpText{
		int tag;
	     float    playtime;
	     int      playtimeAll;
	     int      playCountAll;
	     int      fontcolor;      //字体颜色
	     float    fontsize;        //字体大小
	     int      drawmode;
	     int      backcolor;      //背景颜色
	     int      left;            //左坐标
	     int      top;             //上坐标
	     int      width;           //宽度
	     int      height;          //高度
	     int      alignx;          //水平对齐
	     int      aligny;          //垂直对齐
	     int                       bordercolor;    //边框色
	     int                       borderwidth;    //边框粗细
	     int      speedLevel;      //播放速度等级
	     String aniMode;         //动画效果
	     String txt;
	     int                       backmode;       //背景模式
	     int                       wrap;           //换行模式
		int[] res;
		TDataHead head = new TDataHead();
	}

	/**
	 * A reply that only carries tag.
	 */
	static class TSM_SetMcid{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}
	static class TCM_SetMcid{
		int tag;
		char mcid;
		TDataHead head = new TDataHead();
	}

	/**
	 * A reply that only carries tag.
	 */
	static class TSM_SetMcv{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}
	static class TCM_SetMcv{
		int cmd;
		int datalen;
		short[] s1;
		short[] s2;
		char[] data;
		int[] n;
		TDataHead head = new TDataHead();
	}
	
	/**
	 * Five ints, then the message from the string parameter s in a 40-unit UTF-16 slot. The mess
	 * array is not what gets written.
	 */
	static class TSM_FTPState{
		int tag;
		int state;
		int progress;
		int progress2;
		int speed;
		short[] mess = new short[80];
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String s){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(state, buf, oo);
			oo = int2bufc(progress, buf, oo);
			oo = int2bufc(progress2, buf, oo);
			oo = int2bufc(speed, buf, oo);
			oo = string2buf(s, buf, oo,40);
			return oo;
		}
		public int length() {
			return head.length() + 5*4 + 40*4;
		}
	}
	static class TCM_FTPState{
		int tag;
		TDataHead head = new TDataHead();
	}
	
	static class TSM_FTP{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}
	static class TCM_FTP{
		int tag;
		int port;
		int mode;
		int res1;
		int res2;
		char[] svrip;
		char[] user;
		char[] pwd;
		char[] charset;
		short[] svrpath;
		short[] savepath;
		char[] res;
		TDataHead head = new TDataHead();
	}
	
	/**
	 * Wire order is cmd, tag, eight ints, four floats as bits, a 100-unit text area, then datalen,
	 * 268 bytes with the head. length() adds datalen for a payload that CopyToBuf_C does not
	 * write.
	 */
	static class TSM_SvrData{
		int cmd;
		int tag;
		int n[] = new int[8];
		float f[] = new float[4];
		short s[] = new short[50*2];
		int datalen = 0;
		char[] data;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String s){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(cmd, buf, oo);
			oo = int2bufc(tag, buf, oo);
			for(int i=0;i<8;i++){
				oo = int2bufc(n[i], buf, oo);
			}
			for(int i=0;i<4;i++){
				oo = float2bufc(f[i], buf, oo);
			}
			// The parameter s hides the field s, so this.s is needed to reach the short array. A
			// non-null string fills the area; with null, all 100 shorts of the array are copied
			// instead.
			if(s!=null) oo = string2buf(s, buf, oo,100);
			else oo = shortArray2bufc(this.s, 0, 100, buf, oo);
			oo = int2bufc(datalen, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 2*4 + 8*4 + 4*4 + 100*2 + 4 + datalen;
		}
	}
	/**
	 * Seven ints: tag, four hdmi settings, a zero in place of res4, and datalen. length() adds
	 * datalen for a trailing payload that is not written here.
	 */
	static class TSM_HdmiInSet{
		int tag;
		int hdmiStartMode;
		int hdmiTimeMode;
		int hdmiTimeCount;
		int hdmiCutLevel;
		int res4;
		char[] data;
		int datalen = 0;
		
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(hdmiStartMode, buf, oo);
			oo = int2bufc(hdmiTimeMode, buf, oo);
			oo = int2bufc(hdmiTimeCount, buf, oo);
			oo = int2bufc(hdmiCutLevel, buf, oo);
			oo = int2bufc(0, buf, oo);
			oo = int2bufc(datalen, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 7*4+datalen;
		}
	}

	/**
	 * Four ints (the fourth always 0), two 40-unit UTF-16 name slots taken from s1 and s2 rather
	 * than name1 and name2, and datalen: 8+16+160+4 = 188 bytes, plus datalen in length().
	 */
	static class TSM_McvRelay{
		int tag;
		int relayMode;
		int relayTimeCount;
		int res4;
		short[] name1 = new short[20*2];
		short[] name2 = new short[20*2];
		char[] data;
		int datalen = 0;
		
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String s1,String s2){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(relayMode, buf, oo);
			oo = int2bufc(relayTimeCount, buf, oo);
			oo = int2bufc(0, buf, oo);
			oo = string2buf(s1, buf, oo,40);
			oo = string2buf(s2, buf, oo,40);
			oo = int2bufc(datalen, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4*4+40*2*2+ 4+ datalen;
		}
	}
	/**
	 * Nine ints: tag, four volume values, three zeros in place of res2..res4, and datalen.
	 * length() is 44 + datalen.
	 */
	static class TSM_McvVolume{
		int tag;
		int volumeMode;
		int volumeManual;
		int curVolume;
		int volumeTimeCount;
		int res2;
		int res3;
		int res4;
		char[] data;
		int datalen = 0;
		
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(volumeMode, buf, oo);
			oo = int2bufc(volumeManual, buf, oo);
			oo = int2bufc(curVolume, buf, oo);
			oo = int2bufc(volumeTimeCount, buf, oo);
			oo = int2bufc(0, buf, oo);
			oo = int2bufc(0, buf, oo);
			oo = int2bufc(0, buf, oo);
			oo = int2bufc(datalen, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 9*4+datalen;
		}
	}
	/**
	 * Same nine-int layout as TSM_McvVolume, filled with the brightness fields.
	 */
	static class TSM_McvBright{
		int tag;
		int brightMode;
		int brightManual;
		int curBright;
		int brightTimeCount;
		int res2;
		int res3;
		int res4;
		char[] data;
		int datalen = 0;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(brightMode, buf, oo);
			oo = int2bufc(brightManual, buf, oo);
			oo = int2bufc(curBright, buf, oo);
			oo = int2bufc(brightTimeCount, buf, oo);
			oo = int2bufc(0, buf, oo);
			oo = int2bufc(0, buf, oo);
			oo = int2bufc(0, buf, oo);
			oo = int2bufc(datalen, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 9*4+datalen;
		}
	}
	static class TCM_Relay{
		int relayMode;
		int res2;
		int res3;
		int res4;
		short[] name1;
		short[] name2;
		TDataHead head = new TDataHead();
	}
	
	/**
	 * This guard asks for 20 bytes. Layout: tag, ret and a 100-unit UTF-16 message slot from the
	 * msg parameter, 8+8+200 = 216 bytes.
	 */
	static class TSM_Cmd{
		int tag;
		int ret;
		short[] msg;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String msg){
			if(buf.length<20) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(ret, buf, oo);
			oo = string2buf(msg, buf, oo,100);
			return oo;
		}
		public int length() {
			return head.length() + 2*4 + 100*2;
		}
	}
	/**
	 * cmd and n1..n4, f1 and f2 as float bits, then the command parameter in a 100-unit UTF-16
	 * slot: 8+28+200 = 236 bytes.
	 */
	static class TCM_Cmd{
		int cmd;
		int n1;
		int n2;
		int n3;
		int n4;
		float f1;
		float f2;
		char[] scmd;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String command){
			if(buf.length<20) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(cmd, buf, oo);
			oo = int2bufc(n1, buf, oo);
			oo = int2bufc(n2, buf, oo);
			oo = int2bufc(n3, buf, oo);
			oo = int2bufc(n4, buf, oo);
			oo = float2bufc(f1, buf, oo);
			oo = float2bufc(f2, buf, oo);
			oo = string2buf(command, buf, oo,100);
			return oo;
		}
		public int length() {
			return head.length() + 5*4 + 2*4 + 100*2;
		}
	}

	
	/**
	 * tag, playmode and datalen. length() adds datalen for the payload that follows.
	 */
	static class TSM_McvPlayState{
		int tag;
		int playmode;
		int datalen = 0;
		char[] data;
		
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(playmode, buf, oo);
			oo = int2bufc(datalen, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 3*4+datalen;
		}
	}
	static class TCM_McvPlayState{
		int tag;
		int playmode;
		int datalen = 0;
		char[] data;
		
		TDataHead head = new TDataHead();
	}
	
	/**
	 * tag, then the mac parameter in a 100-byte single-byte slot, 112 bytes in all.
	 */
	static class TSM_GetMac{
		int tag;
		char[] mac;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String mac){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = string2bufc(mac, buf, oo,100);
			return oo;
		}
		public int length() {
			return head.length() + 4 + 100;
		}
	}
	static class TCM_GetMac{
		int tag;
		TDataHead head = new TDataHead();
	}
	/**
	 * tag and ret, 16 bytes with the head.
	 */
	static class TSM_AdbCmd{
		int tag;
		int ret;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(ret, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4 + 4;
		}
	}
	/**
	 * tag goes first even though it is declared last, then n1..n4, then the cmd parameter in a
	 * 100-byte single-byte slot: 8+20+100 = 128 bytes.
	 */
	static class TCM_AdbCmd{
		int n1;
		int n2;
		int n3;
		int n4;
		char[] cmd;
		int tag=0;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String cmd){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(n1, buf, oo);
			oo = int2bufc(n2, buf, oo);
			oo = int2bufc(n3, buf, oo);
			oo = int2bufc(n4, buf, oo);
			oo = string2bufc(cmd, buf, oo,100);
			return oo;
		}
		public int length() {
			return head.length() + 4*5 + 100;
		}
	}
	//Hdmi SM_HdmiIn/CM_HdmiIn
	static class TSM_HdmiIn{
		/**
		 * Writes cmd before tag, then n1..n4, then the sparam parameter in a 100-unit UTF-16 slot,
		 * 232 bytes. The res array is not written.
		 */
		int tag;
		int cmd;
		int n1;
		int n2;
		int n3;
		int n4;
		short[] res = new short[100];
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String sparam){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(cmd, buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(n1, buf, oo);
			oo = int2bufc(n2, buf, oo);
			oo = int2bufc(n3, buf, oo);
			oo = int2bufc(n4, buf, oo);
			oo = string2buf(sparam, buf, oo,100);
			return oo;
		}
		public int length() {
			return head.length() + 6*4 + 100*2;
		}
		
	}
	/**
	 * Writes cmd before tag, followed by n1..n4.
	 */
	static class TCM_HdmiIn{
		int tag;
		int cmd;
		int n1;
		int n2;
		int n3;
		int n4;
		short[] res;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(cmd, buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(n1, buf, oo);
			oo = int2bufc(n2, buf, oo);
			oo = int2bufc(n3, buf, oo);
			oo = int2bufc(n4, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 6*4 + 100*2;
		}
	}
	//SM_VideoNetCmd/CM_VideoNetCmd
	static class TSM_VideoNetCmd{
		/**
		 * Same layout as TSM_HdmiIn: cmd before tag, four ints, then a 100-unit UTF-16 parameter
		 * slot.
		 */
		int tag;
		int cmd;
		int n1;
		int n2;
		int n3;
		int n4;
		short[] res = new short[100];
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String sparam){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(cmd, buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(n1, buf, oo);
			oo = int2bufc(n2, buf, oo);
			oo = int2bufc(n3, buf, oo);
			oo = int2bufc(n4, buf, oo);
			oo = string2buf(sparam, buf, oo,100);
			return oo;
		}
		public int length() {
			return head.length() + 6*4 + 100*2;
		}
	}
	static class TCM_VideoNetCmd{
		int tag;
		int cmd;
		int n1;
		int n2;
		int n3;
		int n4;
		short[] res;
		TDataHead head = new TDataHead();
	}
	static class TCM_VideoNetData{
		int tag;
		int no;
		int datalen;
		char[] data;
		TDataHead head = new TDataHead();
	}
	//检测密码
	static class TCM_ChkPwd{
		/**
		 * head is not initialized, so it stays null until assigned.
		 */
		int tag;
		TDataHead head;
		short[] szUsr;
		short[] szPwd;
	}
	//设置密码
	static class TCM_SetPwd{
		/**
		 * head stays null until assigned, as in TCM_ChkPwd.
		 */
		int tag;
		TDataHead head;
		short[] szUsr;
		short[] szPwd;
	}
	//校时
	static class TCM_SetTime{
		/**
		 * tag, then the time and timezone parameters in two 40-byte single-byte slots: 8+4+80 = 92
		 * bytes.
		 */
		int tag;
		TDataHead head = new TDataHead();
		char [] szTime;
		char [] szTimezone;
		public int CopyToBuf_C(byte[] buf,int offset,String time,String timezone){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = string2bufc(time, buf, oo,40);
			oo = string2bufc(timezone, buf, oo,40);
			return oo;
		}
		public int length() {
			return head.length() + 4 + 80;
		}
	}
	/**
	 * Writes tag and the handle and handle2 parameters, which shadow the fields: 20 bytes. state
	 * is not sent.
	 */
	static class TSM_CardSet{
		int tag;
		int handle;
		int handle2;
		TDataHead head = new TDataHead();
		short[] state = new short[40];
		public int CopyToBuf_C(byte[] buf,int offset,int handle,int handle2){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(handle, buf, oo);
			oo = int2bufc(handle2, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4*3;
		}
	}

	//控制卡
	static class TCM_CardSet{
		/**
		 * tag, handle, handle2 and a TCardSet block: 8+12+1072 = 1092 bytes.
		 */
		int tag;
		int handle=0;
		int handle2=0;
		TCardSet config= new TCardSet();
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(handle, buf, oo);
			oo = int2bufc(handle2, buf, oo);
			oo = config.CopyToBuf_C(buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4*3+TCardSet.length();
		}
		public int getFromBuf(byte[] buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);
			oo+=4;
			handle = buf2int(buf, oo);
			oo+=4;
			handle2 = buf2int(buf, oo);
			oo+=4;
			// The offset moves by the full TCardSet.length() whatever LoadFromBuf actually read,
			// so the return always points 1084 bytes past the start.
			config.LoadFromBuf(buf, oo);
			oo += TCardSet.length();
			return oo;
		}
	}

	//读取接收卡设置
	static class TSM_GetCardSet{
		/**
		 * Same layout as TCM_CardSet, but handle and handle2 come from parameters that shadow the
		 * fields.
		 */
		int tag;
		int handle;
		int handle2;
		TDataHead head = new TDataHead();
		TCardSet config= new TCardSet();
		short[] state = new short[40];
		public int CopyToBuf_C(byte[] buf,int offset,int handle,int handle2){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(handle, buf, oo);
			oo = int2bufc(handle2, buf, oo);
			oo = config.CopyToBuf_C(buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4*3+TCardSet.length();
		}
		public int getFromBuf(byte[] buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);
			oo+=4;
			handle = buf2int(buf, oo);
			oo+=4;
			handle2 = buf2int(buf, oo);
			oo+=4;
			config.LoadFromBuf(buf, oo);
			oo += TCardSet.length();
			return oo;
		}
	}
	//读取接收卡设置
	static class TCM_GetCardSet{
		/**
		 * A request with tag, handle and handle2, 20 bytes. getFromBuf reads the same three ints
		 * back.
		 */
		int tag;
		int handle = 0;
		int handle2= 0;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(handle, buf, oo);
			oo = int2bufc(handle2, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4*3;
		}
		public int getFromBuf(byte[] buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);
			oo+=4;
			handle = buf2int(buf, oo);
			oo+=4;
			handle2 = buf2int(buf, oo);
			oo+=4;
			return oo;
		}
	}

	/**
	 * The three layout flags default to 1, which gives getCrossidx an index of 0. wlist and hlist
	 * each hold 256 entries.
	 */
	static class TCardSet{
	    int   cardtype;
	    int   cardwidth;
	    int   cardheight;
	    int   xcount;
	    int   ycount;
	    int   isright=1;
	    int   isdown=1;
	    int   iscrossx=1;
	    int   res1,res2,res3;
	    int   cardtag;
		short wlist[] = new short[256]; // 每列实际宽度值，取值顺序为第0列左 -> 第n列右
		short hlist[] = new short[256]; // 每行实际高度值，取值顺序为第0行上 -> 第m行下
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = int2bufc(cardtype, buf, oo);
			oo = int2bufc(cardwidth, buf, oo);
			oo = int2bufc(cardheight, buf, oo);
			oo = int2bufc(xcount, buf, oo);
			oo = int2bufc(ycount, buf, oo);
			oo = int2bufc(isright, buf, oo);
			oo = int2bufc(isdown, buf, oo);
			oo = int2bufc(iscrossx, buf, oo);
			oo = int2bufc(cardtag, buf, oo);
			// 12 reserved bytes are skipped, so res1..res3 are never sent and the array's old
			// bytes remain there.
			oo+=3*4;
			oo = shortArray2bufc(wlist, 0, 256, buf, oo);
			oo = shortArray2bufc(hlist, 0, 256, buf, oo);
			return oo;
		}
		public int LoadFromBuf(byte[] buf,int offset){
			int oo = offset;
			cardtype = buf2int(buf, oo);oo+=4;
			cardwidth = buf2int(buf, oo);oo+=4;
			cardheight = buf2int(buf, oo);oo+=4;
			xcount = buf2int(buf, oo);oo+=4;
			ycount = buf2int(buf, oo);oo+=4;
			isright = buf2int(buf, oo);oo+=4;
			isdown = buf2int(buf, oo);oo+=4;
			iscrossx = buf2int(buf, oo);oo+=4;
			cardtag = buf2int(buf, oo);oo+=4;
			oo+=3*4;
			// The lists are optional. wlist is read only if more than four bytes remain after the
			// fixed part, and hlist the same way after it; a skipped list keeps its previous
			// contents. Once a list starts, the array has to hold all 512 of its bytes.
			if(oo+4<buf.length){
				buf2shortArray(buf,oo,wlist,256);oo+=2*256;
				if(oo+4<buf.length){
					buf2shortArray(buf,oo,hlist,256);
				}
				// This advance sits outside the hlist check, so whenever wlist was read the
				// returned offset includes the hlist area.
				oo+=2*256;
			}
			return oo;
		}
		/**
		 * Gives a 0-7 index where each flag that is zero adds its bit: isright adds 1, isdown adds
		 * 2, iscrossx adds 4. For example isright=1, isdown=0, iscrossx=0 gives 6.
		 */
		public int getCrossidx(){
			return (isright!=0?0:1)+(isdown!=0?0:2)+(iscrossx!=0?0:4);
		}
		/**
		 * A nonzero wlist[0] means per-column widths: the first xcount entries are summed, capped
		 * at 256, so xcount 3 with 64, 64 and 32 gives 160. Otherwise every column counts as
		 * cardwidth, so 3 columns of 128 give 384.
		 */
		public int getAllWidth(){
			int res = 0;
			if(wlist!=null && wlist[0]!=0 ){
				int n = xcount;
				if(n>wlist.length) n = wlist.length;
				for (int i = 0; i < n; i++) {
					res += wlist[i];
				}
			}
			else{
				res = xcount * cardwidth;
			}
			return res;
		}
		/**
		 * The same rule for rows: hlist is summed over ycount entries when hlist[0] is nonzero,
		 * otherwise ycount*cardheight.
		 */
		public int getAllHeight(){
			int res = 0;
			if(hlist!=null && hlist[0]!=0 ){
				int n = ycount;
				if(n>hlist.length) n = hlist.length;
				for (int i = 0; i < n; i++) {
					res += hlist[i];
				}
			}
			else{
				res = ycount * cardheight;
			}
			return res;
		}
		/**
		 * Zeros both lists in place, or gives a null list a fresh 256-entry array, so copyFrom can
		 * index them afterwards.
		 */
		public void clearwlist(){
			if(wlist!=null){
				for(int i=0;i<wlist.length;i++){
					wlist[i] = 0;
				}
			}
			else{
				wlist = new short[256];
			}
			if(hlist!=null){
				for(int i=0;i<hlist.length;i++){
					hlist[i] = 0;
				}
			}
			else{
				hlist = new short[256];
			}
		}
		/**
		 * Clearing first means entries past the end of a shorter source list end up zero. A source
		 * list longer than this one's would throw ArrayIndexOutOfBoundsException.
		 */
		public void copyFrom(TCardSet t){
			this.cardtype=t.cardtype;
		    this.cardwidth=t.cardwidth;
		    this.cardheight=t.cardheight;
		    this.xcount=t.xcount;
		    this.ycount=t.ycount;
		    this.isright=t.isright;
		    this.isdown=t.isdown;
		    this.iscrossx=t.iscrossx;
		    this.cardtag=t.cardtag;
		    clearwlist();
			if(t.wlist!=null){
				for(int i=0;i<t.wlist.length;i++){
					wlist[i] = t.wlist[i];
				}
			}
			if(t.hlist!=null){
				for(int i=0;i<t.hlist.length;i++){
					hlist[i] = t.hlist[i];
				}
			}
		}
		/**
		 * Nine written ints plus 12 reserved bytes (48) and two 256-short lists (1024) make 1072.
		 */
		public static int length() {
			return 4*8+4*4+256*2*2;
		}
	}
	
	//显示屏参数设置SM_LedConfig/CM_LedConfig
	static class TSM_LedConfig{
		/**
		 * Writes tag and the handle parameters, 20 bytes. state is not sent.
		 */
		int tag;
		int handle;
		int handle2;
		TDataHead head = new TDataHead();
		short[] state = new short[40];
		public int CopyToBuf_C(byte[] buf,int offset,int handle,int handle2){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(handle, buf, oo);
			oo = int2bufc(handle2, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4*3;
		}
	}

	/**
	 * tag, handle and handle2 followed by a TLedConfig block: 8+12+1260 = 1280 bytes.
	 */
	static class TCM_LedConfig{
		int tag;
		int handle = 0;
		int handle2 = 0;
		TDataHead head = new TDataHead();
		TLedConfig config= new TLedConfig();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(handle, buf, oo);
			oo = int2bufc(handle2, buf, oo);
			oo = config.CopyToBuf_C(buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4*3 + config.length();
		}
		public int getFromBuf(byte[] buf,int offset,int buflen){
			int oo = offset;
			tag = buf2int(buf, oo);
			oo+=4;
			handle = buf2int(buf, oo);
			oo+=4;
			handle2 = buf2int(buf, oo);
			oo+=4;
			// TLedConfig gets buflen - oo as its budget, so buflen is the end of valid data
			// counted from index 0. With offset 0 and buflen 1000, the config starts at 12 with a
			// budget of 988.
			config.LoadFromBuf(buf, oo,buflen-oo);
			// Advances by the fixed 1260 even when the config read fewer optional fields.
			oo += config.length();
			return oo;
		}
	}

	/**
	 * Sends the handle parameters rather than the fields, then the whole config block.
	 */
	static class TSM_GetLedConfig{
		int tag;
		int handle;
		int handle2;
		TDataHead head = new TDataHead();
		TLedConfig config= new TLedConfig();
		short[] state = new short[40];
		public int CopyToBuf_C(byte[] buf,int offset,int handle,int handle2){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(handle, buf, oo);
			oo = int2bufc(handle2, buf, oo);
			oo = config.CopyToBuf_C(buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4*3 + config.length();
		}
	}
	//读取显示屏参数设置SM_GetLedConfig/CM_GetLedConfig
	static class TCM_GetLedConfig{
		/**
		 * Every value comes from a parameter that shadows a field: tag, handle, handle2, 20 bytes.
		 */
		int tag;
		int handle;
		int handle2;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,int tag,int handle,int handle2){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(handle, buf, oo);
			oo = int2bufc(handle2, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4*3;
		}
	}
	//显示屏参数
	static class TLedConfig{
		/**
		 * Serialized as one block: Wi-Fi and server text in UTF-16 slots, ints and shorts in
		 * little-endian order, IP-style text in 20-byte single-byte slots. length() reports a
		 * fixed 1260 whatever the strings hold.
		 */
		String SSID;
		String wifiPwd;
		String wifiType;
		int ver;
		float fontscale;
		int screenwidth;
		int screenheight;	
		String SvrAddr;
		int SvrPort=0;
		int WorkMode=0;
		String LedName;
		int openAP=0;
		int is_setOpenAP=0;
		String staticIP;     //静态IP
		String gateway;      //网关
		int netmode;
		int ethmode;
		int mcnetMode;
		int mcnetWidth;      //mcnet显示屏宽度
		int mcnetHeight;     //mcnet显示屏高度
		int mask;           //掩码
		int ret1;
		int tag1;
		short wrapwidth;      //分区宽度1
        short wrapwidth2;     //分区宽度2
        short wrapwidth3;     //分区宽度3
        short wrapwidth4;     //分区宽度4
        short wrapheight;     //分区高度
        short wrapwidth5;     //分区宽度5
        short wrapwidth6;     //分区宽度6
        short wrapwidth7;     //分区宽度7
        short wrapwidth8;     //分区宽度8
        short wrapcount;      //分区数
        String ppid;         //PPCID
        String pppwd;        //PPC密码
        String ppsvr;        //PPC服务器
        int ppport;         //PPC端口号
        String apssid;
        String appwd;
        String ipmask;       //ip掩码
        String dns1;         //DNS1
        String dns2;         //DNS2

		/**
		 * Tests bits of mask: with mask 72 (MSK_Net_Wifi | MSK_Bright), IsSet(MSK_Bright) is true
		 * and IsSet(MSK_Relay) is false.
		 */
		public boolean IsSet(int s){
			return (mask & s)!=0;
		}
		/**
		 * Bit 14 (16384) of tag1. When it is set, LoadFromBuf reads the trailing mcnetWidth and
		 * mcnetHeight; when it is clear, those fields keep their old values.
		 */
		public boolean isMcnetSize(){
			return (tag1 & (1<<14))!=0;
		}
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			// The maxidx argument counts UTF-16 units, so 20*2 is 40 chars in 80 bytes.
			oo = string2buf(SSID, buf, oo,20*2);
			oo = string2buf(wifiPwd, buf, oo,20*2);
			oo = string2buf(wifiType, buf, oo,10*2);
			oo = float2bufc(fontscale, buf, oo);
			oo = string2buf(SvrAddr, buf, oo,100*2);
			oo = int2bufc(SvrPort, buf, oo);
			oo = int2bufc(WorkMode, buf, oo);
			oo = string2buf(LedName, buf, oo,50*2);
			oo = int2bufc(openAP, buf, oo);
			oo = int2bufc(is_setOpenAP, buf, oo);
			oo = int2bufc(screenwidth, buf, oo);
			oo = int2bufc(screenheight, buf, oo);

			oo = int2bufc(netmode, buf, oo);
			oo = int2bufc(ver, buf, oo);
			oo = int2bufc(ethmode, buf, oo);
			// staticIP and gateway use 20-byte single-byte slots, not UTF-16.
			oo = string2bufc(staticIP, buf, oo,20);
			oo = string2bufc(gateway, buf, oo,20);
			oo = int2bufc(mcnetMode, buf, oo);
			oo = int2bufc(mask, buf, oo);
			// ret1 is written, but LoadFromBuf skips these four bytes, so reading never changes
			// ret1.
			oo = int2bufc(ret1, buf, oo);
			oo = int2bufc(tag1, buf, oo);

			oo = short2bufc(wrapwidth, buf, oo);
			oo = short2bufc(wrapwidth2, buf, oo);
			oo = short2bufc(wrapwidth3, buf, oo);
			oo = short2bufc(wrapwidth4, buf, oo);
			oo = short2bufc(wrapheight, buf, oo);
			oo = short2bufc(wrapwidth5, buf, oo);
			oo = short2bufc(wrapwidth6, buf, oo);
			oo = short2bufc(wrapwidth7, buf, oo);
			oo = short2bufc(wrapwidth8, buf, oo);
			oo = short2bufc(wrapcount, buf, oo);

			oo = string2buf(ppid, buf, oo,15*2);
			oo = string2buf(pppwd, buf, oo,10*2);
			oo = string2buf(ppsvr, buf, oo,30*2);
			oo = int2bufc(ppport, buf, oo);

			oo = string2bufc(apssid, buf, oo,20);
			oo = string2bufc(appwd, buf, oo,20);

			oo = string2bufc(ipmask, buf, oo,20);
			oo = string2bufc(dns1, buf, oo,20);
			oo = string2bufc(dns2, buf, oo,20);

			oo = int2bufc(mcnetWidth, buf, oo);
			oo = int2bufc(mcnetHeight, buf, oo);

			return oo;
		}
		public int length() {return 1260;}
		public int LoadFromBuf(byte[] buf,int offset,int buflen){
			int oo = offset;
			// The part up to wrapcount (916 bytes) is always read. Each later group is read only
			// while oo - offset is below buflen, and the check only asks that one byte remains,
			// not the whole group. With buflen 916 every pp, ap, ipmask and dns field stays empty.
			SSID = ubuf2string(buf, oo,40);oo+=80;
			wifiPwd = ubuf2string(buf, oo,40);oo+=80;
			wifiType = ubuf2string(buf, oo,20);oo+=40;
			fontscale = buf2float(buf, oo);oo+=4;
			SvrAddr = ubuf2string(buf, oo,200);oo+=400;
			SvrPort = buf2int(buf, oo);oo+=4;
			WorkMode = buf2int(buf, oo);oo+=4;
			LedName = ubuf2string(buf, oo,100);oo+=200;
			openAP = buf2int(buf, oo);oo+=4;
			is_setOpenAP = buf2int(buf, oo);oo+=4;
			screenwidth = buf2int(buf, oo); oo+=4;
			screenheight = buf2int(buf, oo); oo+=4;
			netmode = buf2int(buf, oo); oo+=4;
			ver = buf2int(buf, oo); oo+=4;
			ethmode = buf2int(buf, oo); oo+=4;
			staticIP = cbuf2string(buf, oo,20); oo+=20;
			gateway = cbuf2string(buf, oo,20); oo+=20;
			
			mcnetMode = buf2int(buf, oo); oo+=4;
			mask = buf2int(buf, oo); oo+=4;
			oo+=4;
			tag1 = buf2int(buf, oo); oo+=4;
			wrapwidth = buf2short(buf, oo);oo+=2;
			wrapwidth2 = buf2short(buf, oo);oo+=2;
			wrapwidth3 = buf2short(buf, oo);oo+=2;
			wrapwidth4 = buf2short(buf, oo);oo+=2;
			wrapheight = buf2short(buf, oo);oo+=2;
			wrapwidth5 = buf2short(buf, oo);oo+=2;
			wrapwidth6 = buf2short(buf, oo);oo+=2;
			wrapwidth7 = buf2short(buf, oo);oo+=2;
			wrapwidth8 = buf2short(buf, oo);oo+=2;
			wrapcount = buf2short(buf, oo);oo+=2;
			// Defaults are set before the optional reads so that an absent group does not keep
			// values from an earlier load.
			ppid = "";pppwd="";ppsvr="";ppport=0;
			if(oo-offset<buflen){
				ppid = ubuf2string(buf, oo, 30);oo+=60;
				pppwd = ubuf2string(buf, oo, 20);oo+=40;
			}
			if(oo-offset<buflen){
				ppsvr = ubuf2string(buf, oo, 60);oo+=120;
				ppport = buf2int(buf, oo); oo+=4;
			}
			apssid="";appwd="";
			if(oo-offset<buflen){
				apssid = cbuf2string(buf, oo, 20);oo+=20;
				appwd = cbuf2string(buf, oo, 20);oo+=20;
			}
			ipmask="";
			if(oo-offset<buflen){
				ipmask = cbuf2string(buf, oo, 20);oo+=20;
			}
			dns1="";
			if(oo-offset<buflen){
				dns1 = cbuf2string(buf, oo, 20);oo+=20;
			}
			dns2="";
			if(oo-offset<buflen){
				dns2 = cbuf2string(buf, oo, 20);oo+=20;
			}
			// This read depends on the tag1 flag, not on buflen.
			if(isMcnetSize()){
				mcnetWidth = buf2int(buf, oo);oo+=4;
				mcnetHeight = buf2int(buf, oo);oo+=4;
			}
			return oo;
		}
		
		/**
		 * A positive wrapcount wins, giving wrapcount - 1, so 3 areas give mode 2. Otherwise bit 8
		 * of tag1 plus bits 11-12 give 0 to 4: tag1 0x900 (bits 8 and 11) gives 1+1 = 2.
		 */
		int getWrapMode(){
			int wrapmode = 0;
			if(wrapcount>0){
				wrapmode = wrapcount - 1;
			}
			else{
				wrapmode = (tag1>>8)&1;
				wrapmode += (tag1>>11)&3;
			}
			return wrapmode;
		}
		/**
		 * With a wrap mode, the eight area widths are summed, but only if the first is positive;
		 * otherwise the result is 0. Widths 128 and 128 with the rest 0 give 256. Without a wrap
		 * mode it is screenwidth.
		 */
		int getScreenWidth(){
			int wrapmode = 0;
			int res = 0;
			wrapmode = getWrapMode();
			if(wrapmode>0){
				if(wrapwidth > 0){
					res = wrapwidth + wrapwidth2 + wrapwidth3 + wrapwidth4+ wrapwidth5 + wrapwidth6 + wrapwidth7 + wrapwidth8;
				}
			}
			else{
				res = screenwidth;
			}
			return res;
		}
		/**
		 * Splits the height into wrapmode+1 rows with integer division: 480 with mode 2 gives 160.
		 */
		int getScreenHeight(){
			int wrapmode = 0;
			int res = 0;
			wrapmode = getWrapMode();
			if(wrapmode>0){
				wrapmode++;
				res = screenheight / wrapmode;
			}
			else{
				res = screenheight;
			}
			return res;
		}
		
	}
	
	static class TCM_UpdateMC100{
		int tag;
		short[] szName;
		TDataHead head = new TDataHead();
	}
	static class TCM_Debug{
		int tag;
		short[] cmd;
		TDataHead head = new TDataHead();
	}
	/**
	 * Sends only tag, 12 bytes.
	 */
	static class TSM_TestNet{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String s){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}
	/**
	 * A tag-only message, 12 bytes.
	 */
	static class TCM_TestNet{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}
	/**
	 * tag and a 100-unit UTF-16 message slot, 208 bytes. getFromBuf keeps at most 99 chars but
	 * skips the whole 200-byte slot.
	 */
	static class TSM_SvrMsg{
		int tag;
		String szMess;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = string2buf(szMess, buf, oo,100);
			return oo;
		}
		public int length() {
			return head.length() + 4+ 100*2;
		}
		public int getFromBuf(byte[]buf,int offset){
			int oo = offset;
			tag = buf2int(buf, oo);
			oo+=4;
			szMess = ubuf2string(buf, oo,100-1);
			oo+=100*2;
			return oo;
		}
	}
	static class TCM_SvrMsg{
		int tag;
		short[] cmd;
		TDataHead head = new TDataHead();

	}
	
	/**
	 * A reply that only carries tag.
	 */
	static class TSM_SetSvrAddr{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}
	static class TCM_SetSvrAddr{
		
		short[] szAddr;
		int port;
		int workmode;
		TDataHead head = new TDataHead();
	}
	
	/**
	 * A reply that only carries tag.
	 */
	static class TSM_SetLedName{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}
	
	/**
	 * Sends only the name parameter in a 40-unit UTF-16 slot, 88 bytes. There is no tag field.
	 */
	static class TCM_SetLedName{
		
		short[] szName;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String name){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = string2buf(name, buf, oo,40);
			return oo;
		}
		public int length(){return head.length() + 40*2;}
	}
	
	/**
	 * Wire order is ver, width, height, two 40-unit UTF-16 slots for Name and Mcv, a fixed number,
	 * the diskspace parameter, a 12-byte id, the diskspace field, and a 4-byte model slot.
	 */
	static class TSM_TestLed{
		int tag;
		short[] szName = new short[40];
		short[] szMcv = new short[40];	
		char[] mcid = new char[12];		
		int ver;	
		int vertag;				
		int width;                     
		int height;    
		int diskspace = 0;
		char[] model=new char[4];
		int[] res = new int[8];
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String Name,String Mcv,int diskspace,String mcid_s,long mcid_i,String model){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(ver, buf, oo);
			oo = int2bufc(width, buf, oo);
			oo = int2bufc(height, buf, oo);
			oo = string2buf(Name, buf, oo,40);
			oo = string2buf(Mcv, buf, oo,40);
			// A fixed value, not a field, fills this 4-byte slot.
			oo = int2bufc(30322, buf, oo);
			oo = int2bufc(diskspace, buf, oo);
			// mcid_s must not be null because length() is called on it. A non-empty id goes in a
			// 12-byte single-byte slot; otherwise mcid_i takes 8 little-endian bytes and 4 more
			// bytes follow, the first set to zero, so both paths use 12 bytes.
			if(mcid_s.length()>0){
				oo = string2bufc(mcid_s,buf,oo,12);
			}
			else{
				oo = long2buf(mcid_i, buf, oo);
				buf[oo + 0] = 0;
				oo+=4;
			}
			// This is the field, written after the id; the diskspace parameter went out earlier.
			oo = int2bufc(this.diskspace, buf, oo);
			oo = string2bufc(model,buf,oo,4);
			return oo;
		}
		public int length() {
			return head.length() + 3*4 + 40*2 + 40*2+8+ 12 + 40;
		}
	}

	/**
	 * tag, clienttype and clientver, 20 bytes.
	 */
	static class TCM_TestLed{
		int tag;
		int clienttype;
		int clientver;
		TDataHead head = new TDataHead();
		int length(){return head.length() + 3*4;}
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(clienttype, buf, oo);
			oo = int2bufc(clientver, buf, oo);
			return oo;
		}
	}

	
	static class TSM_SetAdmin{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String s){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length(){return head.length() + 4;}
	}
	
	static class TCM_SetAdmin{
		int tag;
		TDataHead head = new TDataHead();
		int videomode;
	}
	
	/**
	 * tag and videomode, 16 bytes. The string parameter is not written.
	 */
	static class TSM_GetAdmin{
		int tag;
		TDataHead head = new TDataHead();
		int videomode;
		public int CopyToBuf_C(byte[] buf,int offset,String s){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(videomode, buf, oo);
			return oo;
		}
		public int length(){return head.length() + 4 + 4;}
	}
	static class TCM_GetAdmin{
		int tag;
		TDataHead head = new TDataHead();
	}
	
	/**
	 * Two UTF-16 slots from the parameters, 200 and 40 units: 8+400+80 = 488 bytes.
	 */
	static class TSM_CurMcv{
		TDataHead head = new TDataHead();
		short[] szMcv = new short[200];
		short[] szMcvName = new short[40];	
		public int CopyToBuf_C(byte[] buf,int offset,String mcv,String mcvname){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = string2buf(mcv, buf, oo,200);
			oo = string2buf(mcvname, buf, oo,40);
			return oo;
		}
		public int length() {
			return head.length() + 200*2 + 40*2;
		}
	}
	
	static class TSM_DelMcv{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length(){return head.length() + 4;}
	}
	/**
	 * Only the mcv parameter in a 200-unit UTF-16 slot, 408 bytes.
	 */
	static class TCM_DelMcv{
		
		short[] szMcv;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String mcv){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = string2buf(mcv, buf, oo,200);
			return oo;
		}
		public int length() {
			return head.length() + 200*2;
		}
	}

	/**
	 * tag, count and datalen, then the list text in a 4000-unit UTF-16 slot: 8+12+8000 = 8020
	 * bytes.
	 */
	static class TSM_GetMcvList{
		TDataHead head = new TDataHead();
		int tag=0;
		int count=0;
		int datalen = 0;
		short[] data = new short[4000];	
		public int CopyToBuf_C(byte[] buf,int offset,String s){
			if(buf.length<16) return -1;
			// s must not be null. datalen records the full string length even when string2buf cuts
			// the text to 4000 units.
			datalen = s.length();
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(count, buf, oo);
			oo = int2bufc(datalen, buf, oo);
			oo = string2buf(s, buf, oo,4000);
			return oo;
		}
		public int length() {
			return head.length() + 4*3 + 4000*2;
		}
	}
	
	
	static class TCM_GetMcvList{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
	 int	length(){return head.length() + 4;}
	}
	
	/**
	 * width and height only, with no tag: 16 bytes.
	 */
	static class TCM_SetScreenSize{
		int width;
		int height;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(width, buf, oo);
			oo = int2bufc(height, buf, oo);
			return oo;
		}
	 public int	length(){return head.length() + 4*2;}
	}
	
	/**
	 * tag, width and height, 20 bytes.
	 */
	static class TSM_GetScreenSize{
		int tag;
		int width;
		int height;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(width, buf, oo);
			oo = int2bufc(height, buf, oo);
			return oo;
		}
	 public int	length(){return head.length() + 4 + 4*2;}
	}
	
	static class TCM_GetScreenSize{
		TDataHead head;
	}
	
	/**
	 * tag and a 100-unit UTF-16 text slot from the parameter, 212 bytes.
	 */
	static class TSM_SetWifi{
		int tag;
		TDataHead head = new TDataHead();
		short[] mess = new short[100];	
		public int CopyToBuf_C(byte[] buf,int offset,String s){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = string2buf(s, buf, oo,100);
			return oo;
		}
		public int length() {
			return head.length() + 4 + 100*2;
		}
	}
	/**
	 * The one class here that fills its own head: len 8+80+80+40 = 208 and cmd CM_SetWifi.
	 */
	static class TCM_SetWifi{
		short[] SSID;
		short[] pwd;
		short[] type;
		TDataHead head;

		public TCM_SetWifi(){
			// head must be created before length() runs, because length() calls head.length(); in
			// the other order this would throw NullPointerException.
			head = new TDataHead();
			this.head.len = this.length();
			this.head.cmd = CM_SetWifi;
		}
		/**
		 * ssid and pws go into 40-unit slots and typ into a 20-unit slot, all UTF-16, after the
		 * head the constructor filled.
		 */
		public int SetBuf(byte[] buf,int offset,String ssid,String pws,String typ){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = string2buf(ssid, buf, oo,40);
			oo = string2buf(pws, buf, oo,40);
            oo = string2buf(typ, buf, oo,20);
			return oo;
		}
		public int	length(){return head.length() + 40*2 + 40*2 + 20*2;}
	}
	
	/**
	 * A reply that only carries tag.
	 */
	static class TSM_FontScale{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
	 public int	length(){return head.length() + 4;}
	}
	
	static class TCM_FontScale{
		float scale;
		TDataHead head = new TDataHead();
	}
	
	/**
	 * A reply that only carries tag.
	 */
	static class TSM_DefaultMcv{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
	 public int	length(){return head.length() + 4;}
	}
	
	/**
	 * Only the mcv parameter in a 200-unit UTF-16 slot, 408 bytes.
	 */
	static class TCM_DefaultMcv{
		short[] szMcv;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String mcv){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = string2buf(mcv, buf, oo,200);
			return oo;
		}
		public int length(){return head.length() + 200*2;}
	}
	
	/**
	 * A reply that only carries tag.
	 */
	static class TSM_FileData{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}
	
	/**
	 * tag, no and datalen make up this 20-byte part. length() leaves out the datalen bytes of
	 * data.
	 */
	static class TCM_FileData{
		int tag;
		int no;
		int datalen;
		char[] data;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			oo = int2bufc(no, buf, oo);
			oo = int2bufc(datalen, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4+4+4;
		}
	}
	
	static class TSM_BeginFile{
		int tag;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(tag, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4;
		}
	}

	/**
	 * Two 200-unit UTF-16 slots for filename and destpath, then size, no and datalen: 8+800+12 =
	 * 820 bytes. The values come from parameters that shadow the fields.
	 */
	static class TCM_BeginFile{
		short[] szFileName;
		short[] szDestPath;
		int size;
		int no;
		int datalen;
		char[] data;
		TDataHead head = new TDataHead();
		public int CopyToBuf_C(byte[] buf,int offset,String filename,String destpath,int size,int no,int datalen){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = string2buf(filename, buf, oo,200);
			oo = string2buf(destpath, buf, oo,200);
			oo = int2bufc(size, buf, oo);
			oo = int2bufc(no, buf, oo);
			oo = int2bufc(datalen, buf, oo);
			return oo;
		}
		public int length() {
			return head.length() + 4*3 + 400 + 400;
		}
	}
	
	
	/**
	 * ver, scale as float bits, and the ssid parameter in a 40-unit UTF-16 slot, 96 bytes. The
	 * SSID array is not sent.
	 */
	static class TSM_Hello{
		int ver;
		float scale;
		TDataHead head = new TDataHead();
		short[] SSID = new short[40];
		public int CopyToBuf_C(byte[] buf,int offset,String ssid){
			if(buf.length<16) return -1;
			int oo = offset;
			oo = head.CopyToBuf(buf, oo);
			oo = int2bufc(ver, buf, oo);
			oo = float2bufc(scale, buf, oo);
			oo = string2buf(ssid, buf, oo,40);
			return oo;
		}
		public int length() {
			return head.length() + 4*2 +  40*2;
		}	
	}

	static class TCM_Hello{
		int tag;
		TDataHead head = new TDataHead();
	}

	/**
	 * Heads every message: len then cmd, each a little-endian int.
	 */
	static class TDataHead{
		int len;
		int cmd;
		/**
		 * Takes cmd first although len is written first on the wire, so the argument order here
		 * does not follow the byte order.
		 */
		void set(int cmd,int len){
			this.cmd = cmd;
			this.len = len;
		}
		public int CopyToBuf(byte[] buf,int offset){
			int oo = offset;
			oo = int2bufc(len, buf, oo);
			oo = int2bufc(cmd, buf, oo);
			return oo;
		}
		public int length() {return 8;}
	}
	
}
