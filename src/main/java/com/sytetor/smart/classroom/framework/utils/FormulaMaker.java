package com.sytetor.smart.classroom.framework.utils;

import com.sytetor.smart.classroom.Constant;
import com.sytetor.smart.classroom.entity.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Makes the mental-arithmetic questions, e.g. "12+5×3=". A Level asks for numCount numbers of
 * numLength digits each, and level L allows the first L operators of ADD, REDUCE, RIDE, EXCEPT.
 * Only formulas whose every step (with × and ÷ before + and -) and result are whole and not
 * negative are given out, so Calculator's answer is a plain whole number.
 */
public class FormulaMaker {
    /**
     * In the order the levels unlock them.
     */
    private static final int[] OPERATORS = {Constant.ADD, Constant.REDUCE, Constant.RIDE, Constant.EXCEPT};
    private static final int MAX_TRIES = 100;
    private static FormulaMaker sInstance;
    private final Random mRandom = new Random();

    private FormulaMaker() {
    }

    public static synchronized FormulaMaker getInstance() {
        if (sInstance == null) {
            sInstance = new FormulaMaker();
        }
        return sInstance;
    }

    /**
     * 生成一道题目，以 "=" 结尾
     */
    public String getFormula(Level level) {
        int count = level.getNumCount();
        int length = level.getNumLength();
        int opCount = level.getLevel();
        for (int i = 0; i < MAX_TRIES; i++) {
            String formula = tryFormula(count, length, opCount);
            if (formula != null) {
                return formula;
            }
        }
        // Additions alone are always whole and not negative.
        return tryFormula(count, length, 1);
    }

    /**
     * One random formula, or null when a step went below zero.
     */
    private String tryFormula(int count, int length, int opCount) {
        StringBuilder builder = new StringBuilder();
        long first = randomNumber(length);
        builder.append(first);
        long sum = 0;
        int pending = Constant.ADD;
        long term = first;
        for (int i = 1; i < count; i++) {
            int op = OPERATORS[mRandom.nextInt(opCount)];
            long number = 0;
            if (op == Constant.EXCEPT) {
                number = randomDivisor(term, length);
                if (number <= 0) {
                    // No divisor of that many digits: another allowed operator takes its place.
                    op = OPERATORS[mRandom.nextInt(opCount - 1)];
                }
            }
            if (op != Constant.EXCEPT) {
                number = randomNumber(length);
            }
            builder.append(symbol(op)).append(number);
            if (op == Constant.RIDE) {
                term *= number;
            } else if (op == Constant.EXCEPT) {
                term /= number;
            } else {
                sum = pending == Constant.ADD ? sum + term : sum - term;
                if (sum < 0) {
                    return null;
                }
                pending = op;
                term = number;
            }
        }
        sum = pending == Constant.ADD ? sum + term : sum - term;
        if (sum < 0) {
            return null;
        }
        return builder.append('=').toString();
    }

    /**
     * A number of exactly that many digits; one digit gives 1 to 9.
     */
    private long randomNumber(int length) {
        long low = lowest(length);
        long high = low == 1 ? 9 : low * 10 - 1;
        return low + (long) (mRandom.nextDouble() * (high - low + 1));
    }

    /**
     * A random divisor of value with that many digits, or 0 when there is none.
     */
    private long randomDivisor(long value, int length) {
        long low = lowest(length);
        long high = Math.min(low == 1 ? 9 : low * 10 - 1, value);
        List<Long> divisors = new ArrayList<>();
        for (long d = low; d <= high; d++) {
            if (value % d == 0) {
                divisors.add(d);
            }
        }
        return divisors.isEmpty() ? 0 : divisors.get(mRandom.nextInt(divisors.size()));
    }

    private long lowest(int length) {
        long low = 1;
        for (int i = 1; i < length; i++) {
            low *= 10;
        }
        return low;
    }

    /**
     * The characters Calculator reads back.
     */
    private String symbol(int op) {
        switch (op) {
            case Constant.REDUCE:
                return "-";
            case Constant.RIDE:
                return "×";
            case Constant.EXCEPT:
                return "÷";
            default:
                return "+";
        }
    }
}
