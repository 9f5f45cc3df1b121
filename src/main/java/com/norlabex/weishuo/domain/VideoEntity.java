package com.norlabex.weishuo.domain;

/**
 * Plain holder for one video, with public fields set directly.
 */
public class VideoEntity {
    public int ID;//标识
    public String title;//视频标题
    public int duration;//视频时间长度
    public int size;//视频文件大小
    public String filePath;//视频文件的地址
}
