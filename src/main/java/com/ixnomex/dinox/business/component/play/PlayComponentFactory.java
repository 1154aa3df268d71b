/*
 * Picks the play component for a parameter object by its runtime class: 4500 live view or
 * playback, local file, or EZVIZ live view or playback. Each component is constructed with the
 * same parameter object that selected it.
 */
package com.ixnomex.dinox.business.component.play;

import com.ixnomex.dinox.business.component.play.param.BasePCParam;
import com.ixnomex.dinox.business.component.play.param.FilePCParam;
import com.ixnomex.dinox.business.component.play.param.LiveViewPCParam4500;
import com.ixnomex.dinox.business.component.play.param.LiveViewPCParamEZVIZ;
import com.ixnomex.dinox.business.component.play.param.PlayBackPCParam4500;
import com.ixnomex.dinox.business.component.play.param.PlayBackPCParamEZVIZ;
import com.ixnomex.dinox.business.component.play.pc.FilePC;
import com.ixnomex.dinox.business.component.play.pc.IPlayComponent;
import com.ixnomex.dinox.business.component.play.pc.LiveViewPC4500;
import com.ixnomex.dinox.business.component.play.pc.LiveViewPCEZVIZ;
import com.ixnomex.dinox.business.component.play.pc.PlayBackPC4500;
import com.ixnomex.dinox.business.component.play.pc.PlayBackPCEZVIZ;

/**
 * 播放模块组件工厂类
 */
public class PlayComponentFactory {
    
    /**
     * 创建播放组件
     * 
     * @param param 播放组件参数
     * @return 播放组件
     */
    public static IPlayComponent createPlayComponent(final BasePCParam param) {
        IPlayComponent playComponent = null;
        
        // A null param, a plain BasePCParam, or a bare 4500 or EZVIZ base parameter matches no
        // branch and returns null, so callers must check the result. None of the five tested
        // classes extends another, so branch order does not change which component is built.
        if(param instanceof LiveViewPCParam4500) {
            playComponent = new LiveViewPC4500(param);
        } else if(param instanceof PlayBackPCParam4500) {
            playComponent = new PlayBackPC4500(param);
        } else if(param instanceof FilePCParam) {
            playComponent = new FilePC(param);
        } else if(param instanceof LiveViewPCParamEZVIZ) {
            playComponent = new LiveViewPCEZVIZ(param);
        } else if(param instanceof PlayBackPCParamEZVIZ) {
            playComponent = new PlayBackPCEZVIZ(param);
        }
        
        return playComponent;
    }
}
