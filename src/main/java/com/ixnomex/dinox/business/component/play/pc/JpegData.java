package com.ixnomex.dinox.business.component.play.pc;

/**
 * JpegData 图片数据包装类
 */
public class JpegData{
    /**
     * 图片数据
     */
    public byte[] jpegBuffer = null;
    /**
     * 图片数据Size
     */
    public int jpegSize = 0;
    /**
     * 图片宽度
     */
    public int picWidth = 0;
    /**
     * 图片高度
     */
    public int picHeight = 0;
}
