/*
 * Converts text animation modes between enum constants, integer ids and Chinese display names. An
 * id is the enum ordinal, so the order of the AniMode constants is part of any stored id.
 * aniNameList pairs each mode with its name and drives the name lookups in both directions.
 * Unknown ids, unknown names and null fall back to the static mode.
 */
package com.ralroren.mcsvr;

public class TextAni {
    public enum AniMode{
        aniTxtNull,
        aniTxtMoveLeft,
        aniTxtMoveUp,
        aniTxtMoveRight,
        aniTxtMoveDown,
        aniTxtLiuGuang1,
        aniTxtLiuGuang2,
        aniTxtLiuGuang3
    }
    public static AniMode getAniModeById(int id)
    {
        // Out-of-range ids such as -1 or 8 map to aniTxtNull instead of throwing.
        if(id<0 ||id>= AniMode.values().length) return AniMode.aniTxtNull;
        else return AniMode.values()[id];
    }
    public static int getAniIdByMode(AniMode am)
    {
        return am.ordinal();
    }

    public final static String aniStatic="静止";
    public final static String aniMoveLeft="向左走字";
    public static class AniName{
        public AniName(String name_,int id_){
            name=name_;
            id=id_;
        }
        public AniName(String name_,AniMode am){
            name=name_;
            id=am.ordinal();
        }
        public String name;
        public int id;
        /**
         * Returns only the name, so anything that prints an entry shows its display name.
         */
        public String toString(){
            return name;
        }
    }
    public static AniName[] aniNameList={
            new AniName(aniStatic,AniMode.aniTxtNull),
            new AniName(aniMoveLeft,AniMode.aniTxtMoveLeft),
            new AniName("向上滑入",AniMode.aniTxtMoveUp),
            new AniName("向右走字",AniMode.aniTxtMoveRight),
            new AniName("向下滑入",AniMode.aniTxtMoveDown),
            new AniName("流光1",AniMode.aniTxtLiuGuang1),
            new AniName("流光2",AniMode.aniTxtLiuGuang2),
            new AniName("流光3",AniMode.aniTxtLiuGuang3)
    };
    public static AniMode getAniModeByNameCN(String name)
    {
        if(name==null) return AniMode.aniTxtNull;
        // Two extra names that are not in aniNameList are accepted for left and right movement
        // before the list is searched.
        if(name.equals("向左移动")) return AniMode.aniTxtMoveLeft;
        else if(name.equals("向右移动")) return AniMode.aniTxtMoveRight;
        for (int i=0;i<aniNameList.length;i++){
            if(aniNameList[i].name.equals(name))
                return getAniModeById(aniNameList[i].id);
        }
        return AniMode.aniTxtNull;
    }
    public static String getAniNameCN(int id)
    {
        for (int i=0;i<aniNameList.length;i++)
        {
            if(aniNameList[i].id==id)
                return aniNameList[i].name;
        }
        // An unknown id gives the first entry's name, the static one.
        return aniNameList[0].name;
    }
    public static String getAniNameCN(AniMode am)
    {
        if(am==null) am=AniMode.aniTxtNull;
        int id= getAniIdByMode(am);
        return getAniNameCN(id);
    }

}
