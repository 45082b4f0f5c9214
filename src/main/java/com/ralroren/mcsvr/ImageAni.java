/*
 * Maps image transition animations between three forms: the AniMode enum, its int ordinal, and a
 * Chinese display name held in aniNameList. Each lookup falls back to aniNull for unknown or
 * out-of-range input instead of failing, and TxtAni2ImageAni converts the text animation enum into
 * the nearest image animation.
 */
package com.ralroren.mcsvr;

public class ImageAni
{
    /**
     * Pairs a display name with an int id; the AniMode constructor stores the ordinal, so the id
     * always matches the enum position.
     */
    public static class AniName {
        public String name;
        public int id;
        public AniName(String _name, int _id) { name = _name; id = _id; }
        public AniName(String _name, AniMode _mode) { name = _name; id = _mode.ordinal(); }
        @Override
        public String toString() {
            return name;
        }
    }
    /**
     * Holds 21 entries, one for each AniMode value and in the same order, so entry i has id i and
     * can also be indexed directly.
     */
    public static AniName[] aniNameList = new AniName[]{
            new AniName("静止", AniMode.aniNull),
            new AniName("随机", AniMode.aniRand),
            new AniName("淡入淡出", AniMode.aniDanRuDanChu),
            new AniName("向左滑入", AniMode.aniXiangZuoHuaRu),
            new AniName("向右滑入", AniMode.aniXiangYouHuaRu),
            new AniName("向上滑入", AniMode.aniXiangShangHuaRu),
            new AniName("向下滑入", AniMode.aniXiangXiaHuaRu),
            new AniName("四角滑入", AniMode.aniSiJiaoHuaRu),
            new AniName("渐渐放大", AniMode.aniJianJianFangDa),
            new AniName("雷达", AniMode.aniRadar),
            new AniName("碎花融入", AniMode.aniSuiHuaRongRu),
            new AniName("菱形揭开", AniMode.aniLingXingJieKai),
            new AniName("菱形合拢", AniMode.aniLingXingHeLong),
            new AniName("百叶", AniMode.aniBaiYe),
            new AniName("交错", AniMode.aniJaoCuo),
            new AniName("右旋进入", AniMode.aniYouXuanJinRu),
            new AniName("左旋进入", AniMode.aniZuoXuanJinRu),
            new AniName("向上移动", AniMode.aniXiangShangYiDong),
            new AniName("向左移动", AniMode.aniXiangZuoYiDong),
            new AniName("向下移动", AniMode.aniXiangXiaYiDong),
            new AniName("向右移动", AniMode.aniXiangYouYiDong),
    };
    public enum AniMode {
        aniNull, aniRand, aniDanRuDanChu,
        aniXiangZuoHuaRu, aniXiangYouHuaRu, aniXiangShangHuaRu, aniXiangXiaHuaRu,
        aniSiJiaoHuaRu, aniJianJianFangDa, aniRadar, aniSuiHuaRongRu, aniLingXingJieKai,
        aniLingXingHeLong, aniBaiYe, aniJaoCuo, aniYouXuanJinRu, aniZuoXuanJinRu,
        aniXiangShangYiDong, aniXiangZuoYiDong, aniXiangXiaYiDong, aniXiangYouYiDong
    };

    public static AniMode getAniModeById(int id) {
        // Ids outside 0 to 20 map to aniNull, for example -1 or 21.
        if (id >= 0 && id < AniMode.values().length) return AniMode.values()[id];
        return AniMode.aniNull;
    }
    public static int getAniIdByMode(AniMode mode) { return (int)mode.ordinal(); }

    /**
     * A null or unknown name gives aniNull; the match is exact and the first equal entry wins.
     */
    public static AniMode getAniModeByNameCN(String name) {
        if (name == null) return AniMode.aniNull;
        for (int i = 0; i < aniNameList.length; i++)
            if (aniNameList[i].name.equals(name))
                return getAniModeById(aniNameList[i].id);
        return AniMode.aniNull;
    }

    public static String getAniNameCN(int aniId) {
        for (int i = 0; i < aniNameList.length; i++)
            if (aniNameList[i].id == aniId)
                return aniNameList[i].name;
        // An unknown id returns entry 0, which is the aniNull name, so the result is never null.
        return aniNameList[0].name;
    }
    public static String getAniNameCN(AniMode aniId) {
        // A null mode is treated as aniNull before taking the ordinal, which avoids a
        // NullPointerException.
        return getAniNameCN((aniId==null?AniMode.aniNull:aniId).ordinal());
    }
    /**
     * Left and right text moves map to the YiDong modes, while up and down map to the HuaRu modes;
     * any other value, including null, gives aniNull.
     */
    public static AniMode TxtAni2ImageAni(TextAni.AniMode txtAni) {
        if (txtAni == TextAni.AniMode.aniTxtNull) return AniMode.aniNull;
        if (txtAni == TextAni.AniMode.aniTxtMoveLeft) return AniMode.aniXiangZuoYiDong;
        if (txtAni == TextAni.AniMode.aniTxtMoveRight) return AniMode.aniXiangYouYiDong;
        if (txtAni == TextAni.AniMode.aniTxtMoveUp) return AniMode.aniXiangShangHuaRu;
        if (txtAni == TextAni.AniMode.aniTxtMoveDown) return AniMode.aniXiangXiaHuaRu;
        return AniMode.aniNull;
    }
    public static int getAniTypeCount() {
        return AniMode.values().length;
    }
}
