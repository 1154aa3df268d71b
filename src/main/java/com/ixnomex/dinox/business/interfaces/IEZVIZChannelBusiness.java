package com.ixnomex.dinox.business.interfaces;

/**
 * 萤石云通道业务逻辑接口
 */
public interface IEZVIZChannelBusiness {
}
