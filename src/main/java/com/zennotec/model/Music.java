/*
 * Groups MusicInfo entries under two top-level strings; MusicInfo is non-static, so each entry is
 * tied to an enclosing Music object.
 */
package com.zennotec.model;

import java.util.List;

/**
 * 音乐搜索返回的音乐结果
 *
 */
public class Music {

    public String wbi;
    public String wbm;
    public List<MusicInfo> musicInfos;

    public class MusicInfo{
        public String sid;
        public String sn;
        public String si;
        /** 歌曲地址 */
        public String surl;
        /** icon 图片地址 */
        public String icon;
        /** 右下角的标签 */
        public String sc;
        /** 作者 歌手 之类的信息  */
        public String ana;

    }
}
