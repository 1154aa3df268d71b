/*
 * Parameters for playing a local file: only a surface and a path, with no device or channel.
 */
package com.ixnomex.dinox.business.component.play.param;

import android.view.SurfaceHolder;

/**
 * 本地文件播放参数类
 */
public class FilePCParam extends BasePCParam {

    private String mFilePath = null;
    
    public FilePCParam(final SurfaceHolder surfaceHolder, final String filePath) {
        // Device and channel are passed as null, so getPCDevice and getPCChannel return null for
        // this type.
        super(surfaceHolder, null, null);
        
        mFilePath = filePath;
    }
    
    public String getFilePath() {
        return mFilePath;
    }
}
