package com.ixnomex.dinox.base.loop;

/**
 * 循环的抽象接收者
 */
public abstract class BaseLoopReceiver {

    /**
     * 执行具体的命令
     * @return 是否执行成功
     */
    public abstract boolean execute();

}
