package com.sytetor.smart.classroom.framework.utils;

import java.util.Random;

public class RandomUtil {
    /**
     * Letters and digits, without the look-alikes 0/O/o, 1/I/l; callers compare ignoring case.
     */
    private static final String CHARS = "23456789abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int LENGTH = 4;
    private static final Random RANDOM = new Random();

    /**
     * 生成随机验证码, e.g. "a7Kp".
     */
    public static String randomVerify() {
        StringBuilder builder = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
