package com.brineria.kaouyu.activity.mokao;

/**
 * 模考计时器发给界面的消息类型（见 CountTimerService）
 */
public class RegisterCodeTimer {
    /** 每秒一次：obj 为剩余秒数 */
    public static final int IN_RUNNING = 1001;
    /** 计时结束 */
    public static final int END_RUNNING = 1002;
}
