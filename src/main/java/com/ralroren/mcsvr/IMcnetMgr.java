/*
 * Declares what an IMcnetMgr implementation must provide: a table of integer command codes with
 * their payload notes, start and stop of the service, image playback with a second "Next" image
 * call, a generic command call, border and cast-mode setters, and a slot for the current play
 * object. Only constants and abstract methods are shown, so every behaviour comes from the
 * implementing class.
 */
package com.ralroren.mcsvr;

public interface IMcnetMgr {
    /**
     * Codes run from 101 to 142 but are not contiguous: 114 to 120, 123 and 125 have no constant
     * here, so an int in that range does not always match a named command.
     */
    static final public int MCNET_CMD_SETIP       = 101;//设置IP信息  修改主机中存储IP的配置
    static final public int MCNET_CMD_RESUME      = 102;//恢复出厂设置 所有配置参数恢复出厂时设置，播放窗口恢复到1>从第1帧播放>播放>全屏）
    static final public int MCNET_CMD_SETCARDTYPE = 103;//修改多串驱动芯片为 0:595  1：5958【读时 0:595  1:5958】
    static final public int MCNET_CMD_SETCARD     = 104;//设置多串卡参数， 成功返回卡的串并口个数，驱动芯片类型，色序，要求重发（对于800W可能要用）
    static final public int MCNET_CMD_GETCARD     = 105;//读取配置参数的命令==>改成读取json的应答命令【宽度+高度+串第0带+串第1带+串第2带+串第3带+串第4带+串第5带+串第6带+串第7带+串并口个数(0~3,N=1串按1并处理,N=3串并按4串8带到处理)+驱动芯片类型(0：595  1:5958)+彩色模式(0：蓝色  1：红色)】
    static final public int MCNET_CMD_UPDATE      = 106;//升级嵌入式程序
    static final public int MCNET_CMD_LASTMCU     = 107;//增加最后一级MCU信息[类型+宽度+高度+最后级图片模式[0停满图;1停原图]+是否旋180(0:否，其它是)]:E2PROM_LAST_MCU_INFO_ADDR=4096;//12字节[第四行]
    static final public int MCNET_CMD_VER         = 108;//读取库版本信息，*主机，cpu，?地址，?串口，*串口个数，*网卡1,网卡2,网卡3
    static final public int MCNET_CMD_UPDATESTATE = 109;//读取更新状态信息--->{主机升级[升级操作过程中:1开始、3请卡数、5写区数、7升级完成(1:成功; 0:失败)]}
    static final public int MCNET_CMD_UPDATEMESS  = 110;//增加已经更新的文件列表**更新状态+{文件数+序号(0开始)+文件名长度+文件名[文件名总长由文件名决定]}*n [序号=-1表示已经处理完成]
    static final public int MCNET_CMD_SETTIME     = 111;//设置时间 设置 时 分 秒
    static final public int MCNET_CMD_SETID       = 112;//设置id
    static final public int MCNET_CMD_GETID       = 113;//获取id  ___{卡号[DWORD][0表示不加卡]+序号(0开始) + 文件列表长度 + 文件列表
    static final public int MCNET_CMD_STARTVIDEONET = 121;//启动联屏服务
    static final public int MCNET_CMD_STOPVIDEONET  = 122;//停止联屏服务
    static final public int MCNET_CMD_NEEDSTOPMCV   = 124;//查询关闭播放窗口
    static final public int MCNET_CMD_SETCASTMODE   = 126;//设置上下播放投影模式[0~17]: {0：双Y互为投影 1：顶Y左右投影 2：顶Y上下投影 3：Y1上下投影,Y2左右投影 4：Y1Y2规范投影 5：Y1Y2指定面投影 6：多边形投影 7~17:投影巡检}[实时播放>下发新模式GCAST->下发新模式RCAST->执行新模式][投影模式定时巡检参数：播放时长+投影时长] 01 //FPGA是否高场,0表示低场,1表示高场[FPGA[4][DWORD][固定为1]+是否高场[4][DWORD]]
    static final public int MCNET_CMD_HDMIIN        = 127;//设置信号源模式[0~6]{0:全屏 1:逻辑分辨率（水平等分）2:左右分割 3:逻辑分辨率（垂直等分）4:上下分割 5:自适应（1920*1080）6:四图直出}{通道号[BYTE]+信号源模式[BYTE]}
    static final public int MCNET_CMD_ADBCMD	    = 128;//执行adb命令
    static final public int MCNET_CMD_SETSCREENSIZE	= 129;//修改屏幕尺寸
    static final public int MCNET_CMD_SETDVIMODE    = 130;//dvi切换到分辨率模式127为打开
    static final public int MCNET_CMD_SETBRIGHT     = 131;//修改亮度和均匀性0-255
    static final public int MCNET_CMD_SETRELAY      = 132;//设置继电器开关0常开1闭合(最多4个有效)
    static final public int MCNET_CMD_HDMICUTWIN	= 133;//修改硬件信号通道裁切窗口及系数{从屏宽度+从屏高度+c2rx+c2ry+裁切窗口宽度[高度不用]+0+0+0}
    static final public int MCNET_CMD_SETBRIGHTDVI = 134;//修该从屏dvi在亮度和均匀性调整前增加的累加系数-100-100
    static final public int MCNET_CMD_RESETRGBMODE = 135;//rgb模式错乱时恢复调屏前的rgb,是单独命令而不是和MCNET_CMD_SETSCREENSIZE一起传。
    static final public int MCNET_CMD_SETGPIO      = 136;//设置GPIO引脚输入/输出电平状态(最多16个有效)//输出[2][WORD][BYTE][32[0-31]为GPIO8-23][BYTE][1输出; 0输入[0位为GPIO8][1位为GPIO9] ...] //输入[3[0-17]为GPIO0-17]
    static final public int MCNET_CMD_MCSVRSTATE   = 137;//查询程序和服务状态
    static final public int MCNET_CMD_SET3G        = 138;// 设置外网  //设置3G参数{太字节未定义+拨号号码字节数+号码 + 用户名字节数+用户名 + 密码字节数 + 密码}
    static final public int MCNET_CMD_RESTARTMCSVR = 139;// 重启服务 0:重起系统 1:重起app 2:重启逻辑服务
    static final public int MCNET_CMD_SETDNS       = 140;// 设置DNS           //设置DNS：  {主DNS字节数+地址+辅DNS字节数+地址}
    static final public int MCNET_CMD_LOCKSCREEN   = 141;// 锁屏
    static final public int MCNET_CMD_UNLOCKSCREEN = 142;// 解屏锁

    /**
     * Every start argument and the result are plain ints, and the interface fixes no range for
     * them, so valid values are set by the implementing class.
     */
    abstract public int  mcnet_start(int m_mode, int before, int doMove, int userid) ;
    abstract public void mcnet_stop();
    abstract public int  get_mcnetMode();

    abstract public void mcnet_stopimg();
    /**
     * The image comes in as an int array with an offset and a size, followed by show, stretch,
     * width, height, zoom, flag, colour and update settings; zoom is the only float among the
     * eleven arguments.
     */
    abstract public int  mcnet_playimg(int[] bmp, int imgfile_offset, int imgfile_size, int showmode, int stretchmode, int mw, int mh, float zoom, int flag, int led_color, int updatemode);
    /**
     * Takes exactly the same eleven arguments in the same order as mcnet_playimg, so a call site
     * can switch between the two without reshaping its values.
     */
    abstract public int  mcnet_playimgNext(int[] bmp, int imgfile_offset, int imgfile_size, int showmode, int stretchmode, int mw, int mh, float zoom, int flag, int led_color, int updatemode);
    abstract public int  mcnet_stopimgNext();
    abstract public int  mcnet_getplaystate();
    abstract public boolean IsActive() ;

    abstract public void mcnet_setborder(int color, int transprent_val);
    /**
     * cmd is an int like the MCNET_CMD_ constants above; val, end and ack are further ints, and
     * the int result is defined by the implementation.
     */
    abstract public int  mcnet_cmd(int cmd, int val, int end, int ack);
    abstract public void mcnet_setcastmode( int mode);

    /**
     * The play object is typed as Object, so getCurPlayObj hands back whatever was stored and the
     * caller must cast it to the type it expects.
     */
    abstract public void setCurPlayObj(Object obj); // 设置当前播放对象
    abstract public Object getCurPlayObj();
    abstract public boolean IsInitOk();
    abstract public void mcnet_lockimg();
}
